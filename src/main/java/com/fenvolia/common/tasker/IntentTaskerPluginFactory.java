package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * Turns an intent sent by Tasker (settings inside the BUNDLE extra) into the plugin object of the
 * matching type. Receivers, services and activities build one per context through their
 * getIntentFactory.
 */
public abstract class IntentTaskerPluginFactory<TIntent extends IntentTaskerPlugin> {
    protected Context context;

    public IntentTaskerPluginFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the intent's type id matches none of the known plugins.
     */
    public abstract TIntent get(Intent taskerIntent);
}
