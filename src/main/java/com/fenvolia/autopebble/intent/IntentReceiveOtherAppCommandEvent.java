/*
 * Makes the other-app command condition also report itself as a Tasker event by overriding
 * isTaskerEvent to return true; filtering and variables are inherited unchanged.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

public class IntentReceiveOtherAppCommandEvent extends IntentReceiveOtherAppCommand {
	public IntentReceiveOtherAppCommandEvent(Context context) {
		super(context);
	}
	
	public IntentReceiveOtherAppCommandEvent(Context context, Intent intent) {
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
