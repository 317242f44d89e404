/*
 * Maps an incoming Intent to the matching AutoPebble Tasker condition object. It checks six
 * condition classes with isOfType and returns a new instance built from the intent for the first
 * one that matches, or null when none does.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerConditionPluginFactory;

public class IntentTaskerConditionPluginFactoryAutoPebble extends IntentTaskerConditionPluginFactory {

	public IntentTaskerConditionPluginFactoryAutoPebble(Context context) {
		super(context);
		
	}

	@Override
	public IntentTaskerConditionPlugin get(Intent intent) {
		// Each matching branch returns immediately, so the order of the checks decides the result
		// when an intent could fit more than one type. The else branches do not change this,
		// because every matched branch returns.
		if (IntentReceiveCommand.isOfType(context, intent, IntentReceiveCommand.class))
			return new IntentReceiveCommand(context, intent);
		if (IntentReceiveApp.isOfType(context, intent, IntentReceiveApp.class))
			return new IntentReceiveApp(context, intent);
		if (IntentReceiveOtherAppCommand.isOfType(context, intent, IntentReceiveOtherAppCommand.class))
			return new IntentReceiveOtherAppCommand(context, intent);
		else
			if (IntentReceiveCommandEvent.isOfType(context, intent, IntentReceiveCommandEvent.class))
				return new IntentReceiveCommandEvent(context, intent);
			if (IntentReceiveAppEvent.isOfType(context, intent, IntentReceiveAppEvent.class))
				return new IntentReceiveAppEvent(context, intent);
			if (IntentReceiveOtherAppCommandEvent.isOfType(context, intent, IntentReceiveOtherAppCommandEvent.class))
				return new IntentReceiveOtherAppCommandEvent(context, intent);
			else
				return null;
	}

}
