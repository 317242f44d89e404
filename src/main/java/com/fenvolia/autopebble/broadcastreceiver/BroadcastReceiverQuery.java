/*
 * Gives the shared Tasker condition-query receiver AutoPebble's condition intent factory, building
 * a new one from the Context passed to each query.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentTaskerConditionPluginFactoryAutoPebble;

public class BroadcastReceiverQuery extends com.fenvolia.common.tasker.BroadcastReceiverQuery {
	Context context;
	@Override
	protected IntentTaskerConditionPluginFactoryAutoPebble getIntentFactory(
			Context context) {
		return new IntentTaskerConditionPluginFactoryAutoPebble(context);
	}
}
