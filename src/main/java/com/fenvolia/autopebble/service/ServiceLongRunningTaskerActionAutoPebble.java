/*
 * Plugs this app into the shared long-running Tasker action service: exceptions are reported
 * through this app's notification helper, and plugin intents are built by this app's own factory.
 */
package com.fenvolia.autopebble.service;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentTaskerActionPluginFactoryAutoPebble;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.tasker.ServiceLongRunningTaskerAction;

public class ServiceLongRunningTaskerActionAutoPebble extends ServiceLongRunningTaskerAction {

    @Override
    protected void notifyException(Exception e) {
        UtilAutoPebble.notifyException(context, e);
    }

    @Override
    protected IntentTaskerActionPluginFactoryAutoPebble getIntentFactory(Context context) {
        return new IntentTaskerActionPluginFactoryAutoPebble(context);
    }
}
