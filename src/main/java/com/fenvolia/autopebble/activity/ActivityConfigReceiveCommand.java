/*
 * Settings screen for the receive-command Tasker condition. It binds a command text field and the
 * regex, exact and case-insensitive checkboxes. Editing the text or clicking any checkbox calls
 * the base manageEnabledPrefs with the current command and those three keys. Variables use the
 * AutoPebble prefix, and PebbleLine is the type used for last-update tracking.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentReceiveCommand;
import com.fenvolia.autopebble.pebblecommand.PebbleLine;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class ActivityConfigReceiveCommand extends
		ActivityConfigAutoPebbleBase<IntentReceiveCommand> {
	EditTextPreference commandPref;
	CheckBoxPreference commandcaseinsensitivePref;
	CheckBoxPreference commandexactPref;
	CheckBoxPreference commandregexPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commandPref = (EditTextPreference) findPreference(getString(R.string.config_Command));
		commandcaseinsensitivePref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandCaseInsensitive));
		commandexactPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandExact));
		commandregexPref = (CheckBoxPreference) findPreference(getString(R.string.config_CommandRegex));

		// The change listener runs before the new text is stored, so it passes newValue rather
		// than reading commandPref; returning true lets the edit be saved.
		commandPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String toCheck = (String) newValue;
						manageEnabledPrefsCommand(toCheck);
						return true;
					}
				});
		commandcaseinsensitivePref
				.setOnPreferenceClickListener(getChangeListenerSubject());
		commandexactPref
				.setOnPreferenceClickListener(getChangeListenerSubject());
		commandregexPref
				.setOnPreferenceClickListener(getChangeListenerSubject());
	}

	/**
	 * Builds a new listener on each call, so each of the three checkboxes gets its own instance;
	 * each one re-reads the stored command text.
	 */
	private Preference.OnPreferenceClickListener getChangeListenerSubject() {
		return new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				manageEnabledPrefsCommand();
				return true;
			}
		};
	}

	private void manageEnabledPrefsCommand() {
		manageEnabledPrefsCommand(commandPref.getText());
	}

	/**
	 * Passes the command together with the resource ids of the regex, exact and case-insensitive
	 * keys, in that order.
	 */
	private void manageEnabledPrefsCommand(String command) {
		manageEnabledPrefs(command, R.string.config_CommandRegex,
				R.string.config_CommandExact,
				R.string.config_CommandCaseInsensitive);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_receive_command;
	}

	@Override
	protected IntentReceiveCommand instantiateTaskerIntent() {
		return new IntentReceiveCommand(this);
	}

	@Override
	protected IntentReceiveCommand instantiateTaskerIntent(Intent intent) {
		return new IntentReceiveCommand(this, intent);
	}

	@Override
	protected String getVarNamePrefix() {
		return UtilAutoPebble.AUTOPEBBLE_PREFIX;
	}

	@Override
	protected Class<?> getLastUpdateClass() {
		return PebbleLine.class;
	}

}
