/*
 * Reuses the receive-app screen, validation and variables unchanged, but builds the event variant
 * of the intent, which must be a subtype of IntentReceiveApp.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.intent.IntentReceiveAppEvent;

public class ActivityConfigReceiveAppEvent extends
		ActivityConfigReceiveApp {

	@Override
	protected IntentReceiveAppEvent instantiateTaskerIntent() {
		return new IntentReceiveAppEvent(this);
	}

	@Override
	protected IntentReceiveAppEvent instantiateTaskerIntent(Intent intent) {
		return new IntentReceiveAppEvent(this, intent);
	}


}
