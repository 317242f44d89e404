package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetList;

/**
 * Configures the list screen action. The preferences are bound by key from the layout.
 */
public class ActivityConfigSetList extends ActivityConfigAutoPebbleBase<IntentSetList> {

	@Override
	protected int getLayoutId() {
		return R.layout.config_set_screen;
	}

	@Override
	protected IntentSetList instantiateTaskerIntent() {
		return new IntentSetList(this);
	}

	@Override
	protected IntentSetList instantiateTaskerIntent(Intent intent) {
		return new IntentSetList(this, intent);
	}

	/**
	 * Valid when it sends the last saved screen or has labels to send.
	 */
	@Override
	protected boolean isResultValid(IntentSetList taskerIntent) {
		return taskerIntent.getSendLast() || !taskerIntent.isNull();
	}

	@Override
	protected int isSynchronous(IntentSetList taskerIntent) {
		return 20000;
	}

}
