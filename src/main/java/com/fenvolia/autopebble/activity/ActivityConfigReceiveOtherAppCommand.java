/*
 * Builds the Tasker configuration screen for commands received from another watch app. onCreate
 * fills the app list preference from the apps stored in OtherAppDB. The overridden hooks give the
 * base class its layout, the intent to build, the variable prefix and the class returned by
 * getLastUpdateClass.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentReceiveOtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.collections.CollectionUtils;

/**
 * The event subclass reuses these preferences and only swaps the intent type.
 */
public class ActivityConfigReceiveOtherAppCommand extends
		ActivityConfigAutoPebbleBase<IntentReceiveOtherAppCommand> {
	ListPreference otherappPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key comes from the config_OtherApp string resource, so the layout must give the list
		// preference that same key.
		otherappPref = (ListPreference) findPreference(getString(R.string.config_OtherApp));

		// The apps are read again each time the screen is created, so apps added in the other-apps
		// screen show up here.
		OtherApps otherApps = OtherAppDB.getHelper(context).selectAll();

		// Names as entries and ids as values. "All" has the empty value, which reads back as no
		// app set, so every app matches.
		setListPreferenceValues(otherappPref, otherApps, new CollectionUtils.IFunc<OtherApp, String>() {
			@Override
			public String run(OtherApp otherApp) {
				return otherApp.getName();
			}
		}, new CollectionUtils.IFunc<OtherApp, String>() {
			@Override
			public String run(OtherApp otherApp) {
				return otherApp.getId();
			}
		}, "All");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_receive_other_app_command;
	}

	@Override
	protected IntentReceiveOtherAppCommand instantiateTaskerIntent() {
		// A new intent is built for a fresh configuration.
		return new IntentReceiveOtherAppCommand(this);
	}

	@Override
	protected IntentReceiveOtherAppCommand instantiateTaskerIntent(Intent intent) {
		// The intent is rebuilt from an existing Intent.
		return new IntentReceiveOtherAppCommand(this, intent);
	}

	@Override
	protected String getVarNamePrefix() {
		return UtilAutoPebble.AUTOPEBBLE_PREFIX;
	}

	@Override
	protected Class<?> getLastUpdateClass() {
		return OtherAppCommand.class;
	}

}
