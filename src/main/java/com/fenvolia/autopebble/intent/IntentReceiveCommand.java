/*
 * Acts as a Tasker event condition. It matches the last command stored by LastReceivedCommand
 * against a configured filter text and its exact, case-insensitive and regex flags, and unlocks
 * achievements on a match. isConditionSatisfied reads that stored command, shortens it to five
 * characters in the lite build and passes it to Util.isMessageMatch. fillLocalVarsAndValues reads
 * the same stored command to expose its variables under UtilAutoPebble.AUTOPEBBLE_PREFIX. The four
 * settings are Tasker values keyed by string resources: addKeysToList registers them and
 * setExtraStringBlurb summarises them.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommand;
import com.fenvolia.autopebble.util.LastReceivedCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;

public class IntentReceiveCommand extends IntentTaskerConditionPlugin{

	public IntentReceiveCommand(Context context) {
		super(context);
	}
	
	public IntentReceiveCommand(Context context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	protected boolean isEvent() {
		return true;
	}
	
	@Override
	public boolean isConditionSatisfied() {
		LastReceivedCommand lastcommand = LastReceivedCommand.getLastReceivedCommand(context);
		// A missing stored command, update or message leaves nothing to match, so the condition
		// answers false before any later call could hit a null.
		if (lastcommand==null||lastcommand.getUpdate()==null||lastcommand.getUpdate().getMessage()==null) return false;
		String lastCommandString = lastcommand.getUpdate().getMessage();
		// In the lite build only the first five characters are matched, and a notification reports
		// the shortened text; for example "lights on" becomes "light".
		if (UtilAutoPebble.isLite(context) && lastCommandString.length()>5){
			lastCommandString = lastCommandString.substring(0,5);
			new NotificationInfo(context).setTicker("Command truncated to " + lastCommandString).setTitle("Using lite version").setText("Command truncated to " + lastCommandString).setId("lite").notifyAutomaticType();
		}
		
		// The arguments are the received text, the configured filter, a fixed string, then the
		// exact, case-insensitive and regex flags.
		boolean messageMatch = Util.isMessageMatch(context, lastCommandString, getCommand(), "5!#!NIDA", getCommandExact(), getCommandCaseInsensitive(), getCommandRegex());
		if (messageMatch){
			UtilAchievements.unlockAchievement(context, R.string.achievement_reaction);
			if (lastCommandString!=null&&lastCommandString.contains("=:=") ) unlockCommanderAchievements(lastCommandString);
		}
		return messageMatch;
	}


	/**
	 * Any "=:=" in a matched command unlocks the commander achievement, and more than two split
	 * parts also unlock master commander. "a=:=b=:=c" splits into 3 parts, but "a=:=b=:=" gives
	 * only 2 because String.split drops trailing empty strings.
	 */
	private void unlockCommanderAchievements(String command) {
		UtilAchievements.unlockAchievement(this.context,R.string.achievement_commander);
		String[] split = command.split("=:=");
		if (split.length>2) UtilAchievements.unlockAchievement(this.context,R.string.achievement_master_commander);
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigReceiveCommand.class;
	}

	@Override
	public void setExtraStringBlurb() {		
		StringBuilder blurb = new StringBuilder();
		appendIfNotNull(blurb, "Command Filter", getCommand());
		appendIfNotNull(blurb, "Case Insensitive", getCommandCaseInsensitive());
		appendIfNotNull(blurb, "Exact", getCommandExact());
		appendIfNotNull(blurb, "Regex", getCommandRegex());
		super.setExtraStringBlurb(blurb.toString());
	}

	@Override
	protected void addKeysToList() {
		// Registers the keys that the getters and setters below read and write: one string key and
		// three boolean keys.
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

	/**
	 * Each boolean setting reads as false when it has never been stored.
	 */
	public Boolean getCommandCaseInsensitive() {
		return getTaskerValue(R.string.config_CommandCaseInsensitive, false);
	}

	public void setCommandCaseInsensitive(Boolean value) {
		// The setter unboxes its argument, so callers must pass a non-null Boolean.
		setTaskerValue(R.string.config_CommandCaseInsensitive, value.booleanValue());
	}

	public Boolean getCommandExact() {
		return getTaskerValue(R.string.config_CommandExact, false);
	}

	public void setCommandExact(Boolean value) {
		setTaskerValue(R.string.config_CommandExact, value.booleanValue());
	}

	public Boolean getCommandRegex() {
		return getTaskerValue(R.string.config_CommandRegex, false);
	}

	public void setCommandRegex(Boolean value) {
		setTaskerValue(R.string.config_CommandRegex, value.booleanValue());
	}
	
	@Override
	public void fillLocalVarsAndValues(
			HashMap<String, String> varsAndValues) {
		// Base variables are filled first, and the stored command's variables are then added with
		// the prefix; if no command has been stored, only the base variables remain.
		super.fillLocalVarsAndValues(varsAndValues);
		LastReceivedCommand lastcommand = LastReceivedCommand.getLastReceivedCommand(context);
		if (lastcommand==null) return;
		lastcommand.addVariables(varsAndValues, UtilAutoPebble.AUTOPEBBLE_PREFIX);
	}
}
