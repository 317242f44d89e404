package com.fenvolia.common;

import android.preference.Preference;

import java.util.ArrayList;

/**
 * Lets a preference have several click listeners: all of them run, in the order they were added.
 */
public class MultipleOnPreferenceClickListener implements Preference.OnPreferenceClickListener {
    private ArrayList<Preference.OnPreferenceClickListener> listeners = new ArrayList<Preference.OnPreferenceClickListener>();

    /**
     * Creates a combined listener holding the given one and sets it on the preference, replacing
     * whatever listener it had.
     */
    public static MultipleOnPreferenceClickListener addOnPreferenceClickListener(Preference pref, Preference.OnPreferenceClickListener listener) {
        MultipleOnPreferenceClickListener multiple = new MultipleOnPreferenceClickListener();
        multiple.add(listener);
        pref.setOnPreferenceClickListener(multiple);
        return multiple;
    }

    public void add(Preference.OnPreferenceClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs every listener; the click counts as handled if any of them handled it.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean handled = false;
        for (Preference.OnPreferenceClickListener listener : new ArrayList<Preference.OnPreferenceClickListener>(listeners)) {
            if (listener.onPreferenceClick(preference))
                handled = true;
        }
        return handled;
    }
}
