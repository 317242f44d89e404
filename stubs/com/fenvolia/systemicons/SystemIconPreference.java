package com.fenvolia.systemicons;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's system-icon picker preference. No picker here: a plain preference
 * that keeps a String (its default value until something persists another).
 */
public class SystemIconPreference extends Preference {

    public SystemIconPreference(Context context) {
        super(context);
    }

    public SystemIconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue && defaultValue != null)
            persistString((String) defaultValue);
    }
}
