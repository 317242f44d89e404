/*
 * Event form of the other-app command screen, which keeps the parent's list preference and hooks
 * and overrides only the two intent factories.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.intent.IntentReceiveOtherAppCommandEvent;

public class ActivityConfigReceiveOtherAppCommandEvent extends
		ActivityConfigReceiveOtherAppCommand {

	/**
	 * Same preferences as the parent; only the Tasker intent class differs.
	 */
	@Override
	protected IntentReceiveOtherAppCommandEvent instantiateTaskerIntent() {
		return new IntentReceiveOtherAppCommandEvent(this);
	}

	@Override
	protected IntentReceiveOtherAppCommandEvent instantiateTaskerIntent(Intent intent) {
		// The narrowed return type compiles only because IntentReceiveOtherAppCommandEvent is a
		// subtype of IntentReceiveOtherAppCommand.
		return new IntentReceiveOtherAppCommandEvent(this, intent);
	}

}
