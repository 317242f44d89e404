/*
 * Tasker condition plugin that matches the most recently received app status against the status
 * types the user ticked. Each ticked box adds one accepted type, and the condition holds when the
 * stored status equals any of them. A match on a Pebble connection also unlocks an achievement.
 * The same stored status fills the local Tasker variables, using the AutoPebble prefix.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveApp;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.autopebble.appstatus.AppStatus.AppStatusType;
import com.fenvolia.autopebble.util.LastReceivedAppStatus;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.HashMap;

public class IntentReceiveApp extends IntentTaskerConditionPlugin {
	public IntentReceiveApp(Context context) {
		super(context);
	}

	public IntentReceiveApp(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected boolean isEvent() {
		// Reports this condition as an event rather than a lasting state.
		return true;
	}
	
	@Override
	public boolean isConditionSatisfied() {
		// Starts false, and each ticked box ORs in one comparison. For example, with "Pebble
		// Connected" and "Media Button" ticked and a stored status of MediaButtonNextPressed,
		// every comparison is false, so the condition fails. With no boxes ticked it can never
		// hold.
		boolean result = false;
		LastReceivedAppStatus lastReceivedAppStatus = LastReceivedAppStatus.getLastReceivedCommand(context);
		// With no stored status, or a status without an update, the result stays false.
		if (lastReceivedAppStatus!=null && lastReceivedAppStatus.getUpdate()!=null) {
			AppStatus.AppStatusType appStatus = lastReceivedAppStatus.getUpdate().getStatusType();
			if (getWatchAppOpened()) {
				result|=appStatus == AppStatusType.AppOpened;
			}
			if (getPebbleConnected()) {
				result|=appStatus == AppStatusType.PebbleConnected;
			}
			if (getPebbleDisconnected()) {
				result|=appStatus == AppStatusType.PebbleDisconnected;
			}
			if (getMediaButtonPressed()) {
				result|=appStatus == AppStatusType.MediaButtonPlayPressed;
			}
			if (getMediaButtonPreviousPressed()) {
				result|=appStatus == AppStatusType.MediaButtonPreviousPressed;
			}
			if (getMediaButtonNextPressed()) {
				result|=appStatus == AppStatusType.MediaButtonNextPressed;
			}
			
			// The achievement unlocks only on a matching connected status, which requires the
			// "Pebble Connected" box to be ticked.
			if (result && appStatus == AppStatusType.PebbleConnected)
				UtilAchievements.unlockAchievement(context, R.string.achievement_connected);
		}
		return result;
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigReceiveApp.class;
	}

	@Override
	public void setExtraStringBlurb() {
		StringBuilder blurb = new StringBuilder();
		// One blurb entry for each of the six checkboxes, in the same order as the checks in
		// isConditionSatisfied.
		appendIfNotNull(blurb,"Watch App Opened",getWatchAppOpened());
		appendIfNotNull(blurb,"Pebble Connected",getPebbleConnected());
		appendIfNotNull(blurb,"PebbleDisconnected",getPebbleDisconnected());
		appendIfNotNull(blurb,"Media Button",getMediaButtonPressed());
		appendIfNotNull(blurb,"Media Button Previous",getMediaButtonPreviousPressed());
		appendIfNotNull(blurb,"Media Button Next",getMediaButtonNextPressed());
		super.setExtraStringBlurb(blurb.toString());
	}
	
	@Override
	protected void addKeysToList() {
		// All six settings are booleans, and each getter below defaults to false.
		addBooleanKey(R.string.config_WatchAppOpened);
		addBooleanKey(R.string.config_PebbleConnected);
		addBooleanKey(R.string.config_PebbleDisconnected);
		addBooleanKey(R.string.config_MediaButtonPressed);
		addBooleanKey(R.string.config_MediaButtonPreviousPressed);
		addBooleanKey(R.string.config_MediaButtonNextPressed);
	}
	public Boolean getMediaButtonPreviousPressed() {
		return getTaskerValue(R.string.config_MediaButtonPreviousPressed, false);
	}
	
	public void setMediaButtonPreviousPressed(Boolean pressed) {
		setTaskerValue(R.string.config_MediaButtonPreviousPressed,pressed);
	}

	public Boolean getMediaButtonNextPressed() {
		return getTaskerValue(R.string.config_MediaButtonNextPressed, false);
	}
	
	public void setMediaButtonNextPressed(Boolean pressed) {
		setTaskerValue(R.string.config_MediaButtonNextPressed,pressed);
	}

	public Boolean getMediaButtonPressed() {
		return getTaskerValue(R.string.config_MediaButtonPressed, false);
	}
	
	public void setMediaButtonPressed(Boolean pressed) {
		setTaskerValue(R.string.config_MediaButtonPressed,pressed);
	}

	public Boolean getWatchAppOpened() {
		return getTaskerValue(R.string.config_WatchAppOpened, false);
	}
	
	public void setWatchAppOpened(Boolean opened) {
		setTaskerValue(R.string.config_WatchAppOpened,opened);
	}

	public Boolean getPebbleConnected() {
		return getTaskerValue(R.string.config_PebbleConnected, false);
	}
	
	public void setPebbleConnected(Boolean connected) {
		setTaskerValue(R.string.config_PebbleConnected,connected);
	}

	public Boolean getPebbleDisconnected() {
		return getTaskerValue(R.string.config_PebbleDisconnected, false);
	}
	
	public void setPebbleDisconnected(Boolean disconnected) {
		setTaskerValue(R.string.config_PebbleDisconnected,disconnected);
	}
	
    @Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {	
		super.fillLocalVarsAndValues(varsAndValues);
	    // Adds variables from the last received status under the AutoPebble prefix; with no stored
	    // status, only the superclass's variables are filled.
	    LastReceivedAppStatus lastStatus = LastReceivedAppStatus.getLastReceivedCommand(context);
	    if (lastStatus!=null)
			lastStatus.addVariables(varsAndValues,UtilAutoPebble.AUTOPEBBLE_PREFIX);
	};

}
