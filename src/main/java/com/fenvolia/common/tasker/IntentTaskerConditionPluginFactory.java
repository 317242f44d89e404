package com.fenvolia.common.tasker;

import android.content.Context;

/**
 * Factory for the condition and event plugins handed to BroadcastReceiverQuery.
 */
public abstract class IntentTaskerConditionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerConditionPlugin> {

    public IntentTaskerConditionPluginFactory(Context context) {
        super(context);
    }
}
