/*
 * Same status-matching condition as IntentReceiveApp, but it also declares itself a Tasker event
 * by returning true from isTaskerEvent; everything else is inherited.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

public class IntentReceiveAppEvent extends IntentReceiveApp {
	public IntentReceiveAppEvent(Context context) {
		super(context);
	}

	public IntentReceiveAppEvent(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected boolean isTaskerEvent() {
		return true;
	}
	
}
