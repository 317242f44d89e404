package com.fenvolia.autopebble.activity;

import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSendNotification;

/**
 * Configures the notification action. Its list keys are not in the layout, because fire builds
 * them from the notification text and buttons.
 */
public class ActivityConfigSendNotification extends ActivityConfigAutoPebbleBase<IntentSendNotification> {

	@Override
	protected int getLayoutId() {
		return R.layout.config_send_notification;
	}

	@Override
	protected IntentSendNotification instantiateTaskerIntent() {
		return new IntentSendNotification(this);
	}

	@Override
	protected IntentSendNotification instantiateTaskerIntent(Intent intent) {
		return new IntentSendNotification(this, intent);
	}

	/**
	 * Valid when there is a title or a text to show.
	 */
	@Override
	protected boolean isResultValid(IntentSendNotification taskerIntent) {
		return taskerIntent.getCommandHeader() != null || taskerIntent.getNotificationText() != null;
	}

	@Override
	protected int isSynchronous(IntentSendNotification taskerIntent) {
		return 20000;
	}

}
