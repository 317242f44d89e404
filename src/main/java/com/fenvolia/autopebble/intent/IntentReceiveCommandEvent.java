/*
 * Makes the received-command condition also report itself as a Tasker event by overriding
 * isTaskerEvent to return true; matching, settings and variables are all inherited unchanged.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

public class IntentReceiveCommandEvent extends IntentReceiveCommand {
	public IntentReceiveCommandEvent(Context context) {
		super(context);
	}
	
	public IntentReceiveCommandEvent(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected boolean isTaskerEvent() {
		return true;
	}
	
	@Override
	protected boolean isEvent() {
		return true;
	}
}
