/*
 * Configuration screen for the command plugin, built on PreferenceActivitySingleInAppFullVersion
 * with IntentCommand as its intent type. It looks up the command text and three matching-option
 * checkboxes. Whenever the text changes or a checkbox is clicked, it reruns manageEnabledPrefs so
 * the options' enabled state follows the current command. The remaining overrides fix fixed
 * answers for the base class: not lite, no trial, no separate full-version package, every result
 * valid, and a 20000 value from isSynchronous.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;

import java.util.ArrayList;

public class ActivityConfigCommand extends PreferenceActivitySingleInAppFullVersion<IntentCommand> {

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
		// The new value is passed on directly because the preference still holds the old text
		// while this listener runs; returning true accepts the change.
		commandPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String newContentValue = (String) newValue;
						manageEnabledPrefsCommand(newContentValue);
						return true;
					}
				});

		// Each checkbox gets its own listener instance, and each one re-evaluates from the stored
		// command text.
		commandcaseinsensitivePref
				.setOnPreferenceClickListener(getChangeListenerSubject());
		commandexactPref.setOnPreferenceClickListener(getChangeListenerSubject());
		commandregexPref.setOnPreferenceClickListener(getChangeListenerSubject());
		// Sets the initial enabled state when the screen opens.
		manageEnabledPrefsCommand();
	}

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
	 * Passes the keys in the order regex, exact, case-insensitive.
	 */
	private void manageEnabledPrefsCommand(String subject) {
		manageEnabledPrefs(subject, R.string.config_CommandRegex,
				R.string.config_CommandExact,
				R.string.config_CommandCaseInsensitive);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_command;
	}

	@Override
	protected IntentCommand instantiateTaskerIntent() {
		return new IntentCommand(this);
	}

	@Override
	protected IntentCommand instantiateTaskerIntent(Intent intent) {
		return new IntentCommand(this, intent);
	}

	@Override
	protected Class<?> getLastUpdateClass() {
		return Command.class;
	}

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected boolean isResultValid(IntentCommand taskerIntent) {
		return true;
	}

	@Override
	protected void notifyException(Throwable ex) {
		com.fenvolia.common.Util.notifyException(context, ex);
	}

	@Override
	protected boolean isLite() {
		return false;
	}

	/**
	 * Answers not lite at once, without any check.
	 */
	@Override
	public void isLiteWithCheck(Action<Boolean> action) {
		action.run(false);
		
	}

	@Override
	protected boolean offerTrial() {
		return false;
	}

	@Override
	protected String getVarNamePrefix() {
		return  getString(R.string.config_Var_Prefix);
	}
	
	/**
	 * After the base variables, adds one variable entry per group found in the command regex.
	 */
	@Override
	protected void fillManualVarNames(IntentCommand taskerIntent,
			ArrayList<TaskerVariableClass> varInfos) {
		super.fillManualVarNames(taskerIntent, varInfos);

		fillRegexGroupNames(taskerIntent.getCommandRegex(),
				taskerIntent.getCommand(), varInfos);
	}

	@Override
	protected String getSeparateFullVersionPackageName() {
		return null;
	}

	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	/**
	 * Returns 20 * 1000 = 20000 for every command, whatever the intent holds.
	 */
	@Override
	protected int isSynchronous(IntentCommand taskerIntent) {
		return 20 * 1000;
	}

}
