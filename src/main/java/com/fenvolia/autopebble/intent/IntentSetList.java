/*
 * Describes a Tasker action that shows a list screen on the watch. Labels, actions, command
 * prefixes, line heights and a separator are stored as Tasker values keyed by string resource ids,
 * and addKeysToList registers those keys with the base class. getPebbleCommandSender combines
 * these values with settings the base class holds (header, light mode, vibration, tap command,
 * clear history) to build a PebbleList, then wraps it in a list sender. isNull decides whether
 * there is anything to send, and addToStringBlurb builds the readable summary.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderList;
import com.fenvolia.autopebble.pebblecommand.PebbleList;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;

public class IntentSetList extends IntentControlBase {

	public IntentSetList(Context context) {
		super(context);		
	}	
	
	public IntentSetList(Context context, Intent intent) {
		super(context, intent);		
	}

	public IntentSetList(Context c, String _configPrefName) {
		super(c, _configPrefName);
	}

	/**
	 * Each field goes into the summary only when its value is non-null. The two Boolean getters
	 * fall back to false rather than null.
	 */
	@Override
	protected void addToStringBlurb(StringBuilder sb) {
		appendIfNotNull(sb, "Header", this.getCommandHeader());
		appendIfNotNull(sb, "Labels", this.getCommandLabels());
		appendIfNotNull(sb, "Actions", this.getCommandActions());
		appendIfNotNull(sb, "Command Prefix", this.getListCommand());
		appendIfNotNull(sb, "Long Click Actions", this.getLongClickActions());
		appendIfNotNull(sb, "Long Command Prefix", this.getListLongCommand());
		appendIfNotNull(sb, "Line Heights", this.getLineHeights());
		appendIfNotNull(sb, "Last Line Height Default", this.getLastCellSizeAll());
		appendIfNotNull(sb, "Alternate Separator", getSeparator());
		appendIfNotNull(sb, "Remember Position", getRememberPosition());
	}	
	
	/**
	 * The base keys are added first. After that, every setting this class reads through
	 * getTaskerValue has its key registered here, typed as either a string or a boolean key.
	 */
	@Override
	protected void addKeysToList(){
		super.addKeysToList();
		addBooleanKey(R.string.config_RememberPosition);

		addStringKey(R.string.config_CommandLabels);
		addStringKey(R.string.config_CommandActions);
		addStringKey(R.string.config_ListCommand);
		addStringKey(R.string.config_FirstLineHeight);
		
		addBooleanKey(R.string.config_MakeHomescreen);

		addStringKey(R.string.config_LongClickActions);
		addBooleanKey(R.string.config_LastCellSizeAll);
		addStringKey(R.string.config_ListLongCommand);
		addStringKey(R.string.config_Separator);
	}		
	/**
	 * Falls back to false when no value is stored.
	 */
	public Boolean getRememberPosition(){
		return this.getTaskerValue(R.string.config_RememberPosition, false);
	}
	public void setRememberPosition(Boolean rememberPosition){
		setTaskerValue(R.string.config_RememberPosition, rememberPosition);
	}
	public String getSeparator(){
		return this.getTaskerValue(R.string.config_Separator);
	}
	/**
	 * Writes the same key that getSeparator reads, even though this setter has a different name.
	 */
	public void setLabelsSeparator(String separator){
		setTaskerValue(R.string.config_Separator, separator);
	}
	
	public String getListLongCommand(){
		return this.getTaskerValue(R.string.config_ListLongCommand);
	}
	public void setListLongCommand(String listLongCommand){
		setTaskerValue(R.string.config_ListLongCommand, listLongCommand);
	}
	/**
	 * Falls back to false when no value is stored.
	 */
	public Boolean getLastCellSizeAll(){
		return this.getTaskerValue(R.string.config_LastCellSizeAll, false);
	}
	public void setLastCellSizeAll(Boolean lastCellSizeAll){
		setTaskerValue(R.string.config_LastCellSizeAll, lastCellSizeAll);
	}	
	public String getLongClickActions(){
		return this.getTaskerValue(R.string.config_LongClickActions);
	}
	public void setLongClickActions(String longClickActions){
		setTaskerValue(R.string.config_LongClickActions, longClickActions);
	}
	/**
	 * Reads the key named for the first line height. getPebbleCommandSender passes this value to
	 * PebbleList.setCommands as the line heights.
	 */
	public String getLineHeights(){
		return this.getTaskerValue(R.string.config_FirstLineHeight);
	}
	
	public void setFirstLineHeight(String firstLineHeight){
		setTaskerValue(R.string.config_FirstLineHeight, firstLineHeight);
	}
	public String getListCommand(){
		return this.getTaskerValue(R.string.config_ListCommand);
	}
	
	public void setListCommand(String listCommand){
		setTaskerValue(R.string.config_ListCommand, listCommand);
	}
	public String getCommandLabels(){
		return this.getTaskerValue(R.string.config_CommandLabels);
	}
	
	public void setCommandLabels(String commandLabels){
		setTaskerValue(R.string.config_CommandLabels, commandLabels);
	}
	public String getCommandActions(){
		return this.getTaskerValue(R.string.config_CommandActions);
	}
	
	public void setCommandActions(String commandActions){
		setTaskerValue(R.string.config_CommandActions, commandActions);
	}
	
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigSetList.class;
	}
		
	@Override
	protected void onSent() {		
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}

	/**
	 * Builds a new list from the currently stored values on every call. The light mode string goes
	 * to Util.parseShort with 0 as the fallback value. Labels, actions, long-click actions,
	 * heights and separator are passed through setCommands after the list is constructed, so the
	 * list holds them before it is handed to the sender.
	 */
	@Override
	public PebbleCommandSender getPebbleCommandSender() {
		String actions = getCommandActions();
		String labels = this.getCommandLabels();
		PebbleList pl = new PebbleList(context, this, getCommandHeader(), getListCommand(), getListLongCommand(), getOpenPhoneAppOnSetList(), getLastCellSizeAll(), Util.parseShort(getLightMode(), (short)0), new VibrationPattern(getVibrationPattern()), getTapCommand(), getClearHistory());
		pl.setCommands(labels, actions, getLongClickActions(), getLineHeights(), getSeparator());
		return new PebbleCommandSenderList(context, pl);
	}

	/**
	 * An empty label string is treated the same as null. For example, labels "" gives true, so a
	 * list with no labels counts as having nothing to send.
	 */
	@Override
	public boolean isNull() {
		String commandLabels = this.getCommandLabels();
		return commandLabels == null || commandLabels.length() == 0;
	}

	/**
	 * Returns true, as the quick screen and text screen actions do.
	 */
	@Override
	protected boolean shouldSetOneShot() {
		return true;
	}	
	
}
