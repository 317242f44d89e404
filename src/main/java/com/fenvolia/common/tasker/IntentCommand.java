/*
 * Event condition plugin that matches the last received command message against a configured
 * filter. The filter has optional exact, case-insensitive and regex modes. isConditionSatisfied
 * fetches the latest command through LastReceivedCommand, runs Util.isMessageMatch and logs the
 * outcome to the system logs. fillLocalVarsAndValues runs the same match with the same arguments
 * through the overload that also receives the variables map. Both methods read the last command
 * again on every call rather than caching it.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

import java.util.HashMap;

public class IntentCommand extends IntentTaskerConditionPlugin {

	public IntentCommand(Context context) {
		super(context);
	}

	public IntentCommand(Context context, Intent pluginIntent) {
		super(context, pluginIntent);
	}

	@Override
	protected boolean isEvent() {
		return true;
	}

	@Override
	protected boolean isTaskerEvent() {
		return true;
	}

	@Override
	protected String getVarNamePrefix() {
		// The prefix is read from a string resource rather than hard-coded.
		return getString(R.string.config_Var_Prefix);
	}

	@Override
	public boolean isConditionSatisfied() {
		// Without a last command, update or message, message stays null and the result is false.
		boolean matched = false;
		String message = null;
		LastReceivedCommand lastcommand = getLastReceivedUpdate();
		if (lastcommand != null && lastcommand.getUpdate() != null && lastcommand.getUpdate().getMessage() != null) {
			message = lastcommand.getUpdate().getMessage();
			// fillLocalVarsAndValues passes the same literal and flags, so both paths match on
			// identical settings.
			matched = com.fenvolia.common.Util.isMessageMatch(context, message, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex());
		}
		// The log is written even without a message; for example, with the filter "go" it reads
		// "'null' matches 'go': false".
		ActivityLogTabs.insertLog(context, String.format("'%s' matches '%s': %s",message,getCommand(),matched), true, R.string.config_system_logs, "Command Match");
		return matched;
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigCommand.class;
	}

	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		super.appendToStringBlurb(blurb);
		appendIfNotNull(blurb, "Command Filter", getCommand());
		appendIfNotNull(blurb, "Case Insensitive", getCommandCaseInsensitive());
		appendIfNotNull(blurb, "Exact", getCommandExact());
		appendIfNotNull(blurb, "Regex", getCommandRegex());
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addStringKey(R.string.config_Command);
		addBooleanKey(R.string.config_CommandCaseInsensitive);
		addBooleanKey(R.string.config_CommandExact);
		addBooleanKey(R.string.config_CommandRegex);
	}

	public String getCommand() {
		return getTaskerValue(R.string.config_Command);
	}

	public void setCommand(String value) {
		setTaskerValue(R.string.config_Command, value);
	}

	@Override
	protected LastReceivedCommand getLastReceivedUpdate() {
		// The lookup is keyed by this plugin instance and runs anew on every call.
		return LastReceivedCommand.getLastReceivedCommand(this.context, this);
	}

	public Boolean getCommandCaseInsensitive() {
		return getTaskerValue(R.string.config_CommandCaseInsensitive, false);
	}

	public void setCommandCaseInsensitive(Boolean value) {
		setTaskerValue(R.string.config_CommandCaseInsensitive, value);
	}

	public Boolean getCommandExact() {
		return getTaskerValue(R.string.config_CommandExact, false);
	}

	public void setCommandExact(Boolean value) {
		setTaskerValue(R.string.config_CommandExact, value);
	}

	public Boolean getCommandRegex() {
		return getTaskerValue(R.string.config_CommandRegex, false);
	}

	public void setCommandRegex(Boolean value) {
		setTaskerValue(R.string.config_CommandRegex, value);
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {
		super.fillLocalVarsAndValues(varsAndValues);
		LastReceivedCommand lastcommand = getLastReceivedUpdate();
		String message = null;
		// When there is no message, only the variables added by the superclass are present.
		if (lastcommand != null && lastcommand.getUpdate() != null && lastcommand.getUpdate().getMessage() != null) {
			message = lastcommand.getUpdate().getMessage();
			// The boolean result is discarded here; this overload is called because it also
			// receives varsAndValues.
			com.fenvolia.common.Util.isMessageMatch(context, message, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex(),varsAndValues);
		}
	}
}
