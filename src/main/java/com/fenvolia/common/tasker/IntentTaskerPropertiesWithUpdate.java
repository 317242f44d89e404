package com.fenvolia.common.tasker;

import android.content.Context;

import java.util.HashMap;

/**
 * Properties that also output Tasker variables taken from the plugin's last received update.
 * The plugin calls fillLocalVarsAndValues after its own variables, so a property value wins on a
 * shared name.
 */
public abstract class IntentTaskerPropertiesWithUpdate<TUpdate> extends IntentTaskerProperties {

    public IntentTaskerPropertiesWithUpdate(IntentTaskerPlugin taskerIntent, Context context) {
        super(taskerIntent, context);
    }

    public abstract void fillLocalVarsAndValues(HashMap<String, String> varsAndValues, TUpdate update);
}
