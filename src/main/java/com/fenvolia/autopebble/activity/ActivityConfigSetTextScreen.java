package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetTextScreen;

/**
 * Configures the text screen action: title, text and the select button actions.
 */
public class ActivityConfigSetTextScreen extends ActivityConfigAutoPebbleBase<IntentSetTextScreen> {

	@Override
	protected int getLayoutId() {
		return R.layout.config_set_text_screen;
	}

	@Override
	protected IntentSetTextScreen instantiateTaskerIntent() {
		return new IntentSetTextScreen(this);
	}

	@Override
	protected IntentSetTextScreen instantiateTaskerIntent(Intent intent) {
		return new IntentSetTextScreen(this, intent);
	}

	/**
	 * Valid when it sends the last saved screen or has a text.
	 */
	@Override
	protected boolean isResultValid(IntentSetTextScreen taskerIntent) {
		return taskerIntent.getSendLast() || !taskerIntent.isNull();
	}

	@Override
	protected int isSynchronous(IntentSetTextScreen taskerIntent) {
		return 20000;
	}

}
