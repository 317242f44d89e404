/*
 * Settings screen for the control-app Tasker action. It binds its preferences, fills the other-app
 * list from the local database, and adds a link that opens a web page. It also adds an extra
 * Tasker variable when the connection check is enabled.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentControlApp;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.tasker.TaskerVariableClass;

import java.util.ArrayList;

public class ActivityConfigControlApp extends ActivityConfigAutoPebbleBase<IntentControlApp>{
	ListPreference openphoneappPref;
	ListPreference lightmodePref;
	EditTextPreference vibrationpatternPref;
	CheckBoxPreference pebbleconnectedPref;
	ListPreference launchotherappPref;
	ListPreference otherappactionPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openphoneappPref = (ListPreference)findPreference(getString(R.string.config_OpenPhoneApp));
		lightmodePref = (ListPreference)findPreference(getString(R.string.config_LightMode));
		vibrationpatternPref = (EditTextPreference)findPreference(getString(R.string.config_VibrationPattern));
		pebbleconnectedPref = (CheckBoxPreference)findPreference(getString(R.string.config_PebbleConnected));
		launchotherappPref = (ListPreference)findPreference(getString(R.string.config_LaunchOtherApp));
		otherappactionPref = (ListPreference)findPreference(getString(R.string.config_OtherAppAction));
		
		// Reads every stored other app on the UI thread each time the screen is created, so the
		// list reflects the database at that moment.
		OtherApps otherApps = OtherAppDB.getHelper(context).selectAll();
		
		// The first function supplies each app's name and the second its id, so the two lists stay
		// in the same order as otherApps.
		setListPreferenceValues(launchotherappPref, otherApps, new CollectionUtils.IFunc<OtherApp, String>() {
			@Override
			public String run(OtherApp otherApp) {
				return otherApp.getName();
			}
		}, new CollectionUtils.IFunc<OtherApp, String>() {
			@Override
			public String run(OtherApp otherApp) {
				return otherApp.getId();
			}
		});
		
		// Opens the link in whatever app handles ACTION_VIEW for it; returning true marks the
		// click as handled.
		findPreference(getString(R.string.config_get_more__apps)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://goo.gl/xSJ0vM")));
				return true;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_control_app;
	}

	@Override
	protected IntentControlApp instantiateTaskerIntent() {
		return new IntentControlApp(this);
	}

	@Override
	protected IntentControlApp instantiateTaskerIntent(Intent intent) {
		return new IntentControlApp(this,intent);
	}

	/**
	 * Returns the same fixed value of 20000 as the query screen, whatever the intent holds.
	 */
	@Override
	protected int isSynchronous(IntentControlApp taskerIntent) {
		return 20000;
	}

	@Override
	protected void fillManualVarNames(IntentControlApp taskerIntent,ArrayList<TaskerVariableClass> toFill) {
		// Keeps the base class's variables first, then adds apconnected only when the
		// Pebble-connected option is ticked, so Tasker lists it only for those configurations.
		super.fillManualVarNames(taskerIntent,toFill);
		if (taskerIntent.getPebbleConnected()) toFill.add(new TaskerVariableClass("apconnected", "Is 1 if your Pebble is connected"));
	}
	
	
	
}
