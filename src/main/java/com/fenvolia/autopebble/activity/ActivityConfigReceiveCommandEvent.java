/*
 * Reuses the receive-command screen and its listeners unchanged, but builds the event variant of
 * the intent, a subtype of IntentReceiveCommand.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.intent.IntentReceiveCommandEvent;

public class ActivityConfigReceiveCommandEvent extends
		ActivityConfigReceiveCommand {

	@Override
	protected IntentReceiveCommandEvent instantiateTaskerIntent() {
		return new IntentReceiveCommandEvent(this);
	}

	@Override
	protected IntentReceiveCommandEvent instantiateTaskerIntent(Intent intent) {
		return new IntentReceiveCommandEvent(this, intent);
	}

}
