/*
 * Settings screen for the receive-app Tasker condition. It binds six checkbox preferences for
 * connection, watch-app and media-button events. It rejects a configuration that ticks none of
 * them. Variables use the AutoPebble prefix, and AppStatus is the type used for last-update
 * tracking.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.autopebble.intent.IntentReceiveApp;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class ActivityConfigReceiveApp extends
		ActivityConfigAutoPebbleBase<IntentReceiveApp> {
	CheckBoxPreference watchappopenedPref;
	CheckBoxPreference pebbleconnectedPref;
	CheckBoxPreference pebbledisconnectedPref;
	CheckBoxPreference mediabuttonpressedPref;
	CheckBoxPreference mediabuttonpreviouspressedPref;
	CheckBoxPreference mediabuttonnextpressedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		watchappopenedPref = (CheckBoxPreference) findPreference(getString(R.string.config_WatchAppOpened));
		pebbleconnectedPref = (CheckBoxPreference) findPreference(getString(R.string.config_PebbleConnected));
		pebbledisconnectedPref = (CheckBoxPreference) findPreference(getString(R.string.config_PebbleDisconnected));
		mediabuttonpressedPref = (CheckBoxPreference) findPreference(getString(R.string.config_MediaButtonPressed));
		mediabuttonpreviouspressedPref = (CheckBoxPreference) findPreference(getString(R.string.config_MediaButtonPreviousPressed));
		mediabuttonnextpressedPref = (CheckBoxPreference) findPreference(getString(R.string.config_MediaButtonNextPressed));
	}

	@Override
	protected boolean isResultValid(IntentReceiveApp taskerIntent) {
		return taskerIntent.getPebbleConnected()
				|| taskerIntent.getPebbleDisconnected()
				|| taskerIntent.getWatchAppOpened()
				|| taskerIntent.getMediaButtonPreviousPressed()
				|| taskerIntent.getMediaButtonPressed()
				|| taskerIntent.getMediaButtonNextPressed();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_receive_app;
	}

	@Override
	protected IntentReceiveApp instantiateTaskerIntent() {
		return new IntentReceiveApp(this);
	}

	@Override
	protected IntentReceiveApp instantiateTaskerIntent(Intent intent) {
		return new IntentReceiveApp(this, intent);
	}

	@Override
	protected String getVarNamePrefix() {
		return UtilAutoPebble.AUTOPEBBLE_PREFIX;
	}

	@Override
	protected Class<?> getLastUpdateClass() {
		return AppStatus.class;
	}

}
