/*
 * Acts as a Tasker event condition on the last command exchanged with another watch app, as stored
 * by LastReceivedOtherAppCommand. isConditionSatisfied applies optional app, direction, key and
 * value filters in turn, each checked only while the earlier ones passed, and unlocks an
 * achievement when all of them pass. The four settings are Tasker string values. The app setting
 * holds an id that getOtherAppEntry resolves to a display name through OtherAppDB for the blurb.
 * The direction value is mapped to its label through parallel resource arrays.
 * fillLocalVarsAndValues exposes the stored command's variables under the AutoPebble prefix.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.util.LastReceivedOtherAppCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.HashMap;

public class IntentReceiveOtherAppCommand extends IntentTaskerConditionPlugin{

	public IntentReceiveOtherAppCommand(Context context) {
		super(context);
	}
	
	public IntentReceiveOtherAppCommand(Context context, Intent intent) {
		super(context, intent);
	}
	
	@Override
	protected boolean isEvent() {
		return true;
	}
	
	@Override
	public boolean isConditionSatisfied() {
		LastReceivedOtherAppCommand lastcommand = LastReceivedOtherAppCommand.getLastReceivedCommand(context, this);
		if (lastcommand==null||lastcommand.getUpdate()==null) return false;
		
		boolean satisfied = false;
		OtherAppCommand update = lastcommand.getUpdate();
		// A command from a disabled app never satisfies the condition, whatever the filters are.
		if (!update.getOtherApp().isEnabled()) return satisfied;
		// With no app filter, commands from any app match; otherwise the command's app UUID must
		// equal the stored id exactly.
		if (getOtherApp()==null){
			satisfied = true;
		} else if (update.getAppUuid().equals(getOtherApp())){
			satisfied = true;
		}
		
		if (satisfied){
			// Direction "2" keeps only watch-to-phone commands and "3" only phone-to-watch ones;
			// any other value, null included, applies no direction filter.
			if ("2".equals(getOtherAppDirection())){
				if (update.getDirection()==OtherAppCommand.OtherAppCommandDirection.WatchToPhone){
					satisfied = true;
				} else {
					satisfied=false;
				}
			} else if ("3".equals(getOtherAppDirection())){
				if (update.getDirection()==OtherAppCommand.OtherAppCommandDirection.PhoneToWatch){
					satisfied = true;
				} else {
					satisfied=false;
				}
			}
			
		}
		if (satisfied){
			String otherAppCommandKey = getOtherAppCommandKey();
			// A key filter passes only when that key is in the command's key list, compared with
			// List.contains equality.
			if (otherAppCommandKey!=null){
				satisfied = update.getKeysList().contains(otherAppCommandKey);
			}
		}
		
		if (satisfied){
			String otherAppCommandValue = getOtherAppCommandValue();
			// The value filter passes if at least one of the command's values matches, and fails
			// when there are no values. The flag positions that IntentReceiveCommand fills with
			// exact, case-insensitive and regex get false, true, false here.
			if (otherAppCommandValue!=null){
				boolean found = false;
				for(String value:update.getValues()){
					if (Util.isMessageMatch(context, value, otherAppCommandValue, "$=)FOJASF", false, true, false)){
						found = true;
						break;
					}
				}
				if (!found) satisfied=false;
			}
		}
		
		
		if (satisfied) UtilAchievements.unlockAchievement(context, R.string.achievement_other_app_commands);
		
		return satisfied;
		
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigReceiveOtherAppCommand.class;
	}

	@Override
	public void setExtraStringBlurb() {		
		StringBuilder blurb = new StringBuilder();
		String otherAppEntry = getOtherAppEntry();
		// An unset app filter is shown as "All", matching isConditionSatisfied, where a null app
		// id accepts every app.
		if (otherAppEntry==null) otherAppEntry="All";
		appendIfNotNull(blurb, "App", otherAppEntry);
		appendIfNotNull(blurb, "Direction", getOtherAppDirectionEntry());
		appendIfNotNull(blurb, "Key Filter", getOtherAppCommandKey());
		appendIfNotNull(blurb, "Value Filter", getOtherAppCommandValue());
		super.setExtraStringBlurb(blurb.toString());
	}

	@Override
	protected void addKeysToList() {
		addStringKey(R.string.config_OtherApp);
		addStringKey(R.string.config_OtherAppDirection);
		addStringKey(R.string.config_OtherAppCommandKey);
		addStringKey(R.string.config_OtherAppCommandValue);
	}
	

	public String getOtherAppCommandKey() {
		return getTaskerValue(R.string.config_OtherAppCommandKey);
	}

	public void setOtherAppCommandKey(String value) {
		setTaskerValue(R.string.config_OtherAppCommandKey, value);
	}

	public String getOtherAppCommandValue() {
		return getTaskerValue(R.string.config_OtherAppCommandValue);
	}

	public void setOtherAppCommandValue(String value) {
		setTaskerValue(R.string.config_OtherAppCommandValue, value);
	}

	public String getOtherAppDirection() {
		return getTaskerValue(R.string.config_OtherAppDirection);
	}

	public void setOtherAppDirection(String value) {
		setTaskerValue(R.string.config_OtherAppDirection, value);
	}
	
	public String getOtherAppDirectionEntry() {
		// Finds the stored value in the values array and returns the entry at the same position in
		// the entries array.
		return getEntryFromListValue(R.array.config_OtherAppDirection_values, R.array.config_OtherAppDirection_entries, getOtherAppDirection());
	}

	public String getOtherApp() {
		return getTaskerValue(R.string.config_OtherApp);
	}

	public void setOtherApp(String value) {
		setTaskerValue(R.string.config_OtherApp, value);
	}
	
	/**
	 * Returns null when no app is configured or when the stored id has no row in OtherAppDB.
	 */
	public String getOtherAppEntry() {
		String value = null;
		String otherAppId = getOtherApp();
		if (otherAppId!=null){
			OtherApp otherApp = OtherAppDB.getHelper(this.context).select(otherAppId);
			if (otherApp!=null){
				value = otherApp.getName();
			}
		}
		return value;
	}
	
	@Override
	public void fillLocalVarsAndValues(
			HashMap<String, String> varsAndValues) {
		// Base variables come first; the last command's variables are then added with the prefix,
		// or skipped when none is stored.
		super.fillLocalVarsAndValues(varsAndValues);
		LastReceivedOtherAppCommand lastcommand = LastReceivedOtherAppCommand.getLastReceivedCommand(context, this);
		if (lastcommand==null) return;
		lastcommand.addVariables(varsAndValues, UtilAutoPebble.AUTOPEBBLE_PREFIX);
	}
}
