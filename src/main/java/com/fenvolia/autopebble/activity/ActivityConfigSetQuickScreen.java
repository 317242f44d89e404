package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetQuickScreen;

/**
 * Configures the quick screen action: three rows of label and actions plus the command prefixes.
 */
public class ActivityConfigSetQuickScreen extends ActivityConfigAutoPebbleBase<IntentSetQuickScreen> {

	@Override
	protected int getLayoutId() {
		return R.layout.config_set_quick_screen;
	}

	@Override
	protected IntentSetQuickScreen instantiateTaskerIntent() {
		return new IntentSetQuickScreen(this);
	}

	@Override
	protected IntentSetQuickScreen instantiateTaskerIntent(Intent intent) {
		return new IntentSetQuickScreen(this, intent);
	}

	/**
	 * Valid when it sends the last saved screen or has at least one label.
	 */
	@Override
	protected boolean isResultValid(IntentSetQuickScreen taskerIntent) {
		return taskerIntent.getSendLast() || !taskerIntent.isNull();
	}

	@Override
	protected int isSynchronous(IntentSetQuickScreen taskerIntent) {
		return 20000;
	}

}
