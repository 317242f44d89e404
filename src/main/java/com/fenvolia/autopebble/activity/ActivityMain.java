package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.autopebble.service.LogProcessor;
import com.fenvolia.log.ActivityLogTabs;

/**
 * Launcher screen. The app-wide check boxes (toasts, system logs, auto-create and log other apps)
 * are stored by the preference screen itself; the two entries open the logs and the other apps.
 */
public class ActivityMain extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		openOnClick(R.string.config_logs, ActivityLogTabs.class);
		openOnClick(R.string.config_other_apps, ActivityOtherApps.class);
		if (OtherApps.shouldAutoCreateApps(this)) {
			startService(new Intent(this, LogProcessor.class));
		}
	}

	private void openOnClick(int prefKey, final Class<?> activityClass) {
		findPreference(getString(prefKey)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(ActivityMain.this, activityClass));
				return true;
			}
		});
	}

}
