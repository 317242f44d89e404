/*
 * Gives the shared Tasker action-fire receiver AutoPebble's action intent factory, building a new
 * factory from the Context passed to each call.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentTaskerActionPluginFactoryAutoPebble;

public class BroadcastReceiverFire extends com.fenvolia.common.tasker.BroadcastReceiverFire {
	Context context;
	@Override
	protected IntentTaskerActionPluginFactoryAutoPebble getIntentFactory(Context context) {
		return new IntentTaskerActionPluginFactoryAutoPebble(context);
	}
}
