/*
 * Describes a Tasker action that sends watch settings. It adds no keys and no summary text of its
 * own, and getPebbleCommandSender wraps a PebbleScreenSettings built from this object in a
 * settings sender. It also holds a PebbleKeyAndValue field that is set and read directly instead
 * of through Tasker values. isNull always returns false, so this action never counts as empty.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.activity.ActivityConfigControlApp;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderSettings;
import com.fenvolia.autopebble.pebblecommand.PebbleKeyAndValue;
import com.fenvolia.autopebble.pebblecommand.PebbleScreenSettings;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;

public class IntentSetSetting extends IntentControlBase {

	public IntentSetSetting(Context context) {
		super(context);		
	}	
	
	public IntentSetSetting(Context context, Intent intent) {
		super(context, intent);		
	}

	public IntentSetSetting(Context c, String _configPrefName) {
		super(c, _configPrefName);
	}

	@Override
	protected void addToStringBlurb(StringBuilder sb) {
		
	}	
	
	@Override
	protected void addKeysToList(){
		super.addKeysToList();
	}		
	
	/**
	 * Reuses the control app's configuration activity; there is no separate one for this action.
	 */
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigControlApp.class;
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}

	@Override
	public PebbleCommandSender getPebbleCommandSender() {
		PebbleScreenSettings settings = new PebbleScreenSettings(this);
		return new PebbleCommandSenderSettings(context, settings);
	}

	/**
	 * Returns false, while the list, quick screen and text screen actions return true.
	 */
	@Override
	protected boolean shouldSetOneShot() {
		return false;
	}

	@Override
	public boolean isNull() {
		return false;
	}

	@Override
	protected void onSent() {
		
		
	}

	/**
	 * Kept as a plain field rather than a Tasker value, so it is not among the keys registered in
	 * addKeysToList and does not appear in the summary.
	 */
	private PebbleKeyAndValue setting;

	public PebbleKeyAndValue getSetting() {
		return setting;
	}

	public void setSetting(PebbleKeyAndValue setting) {
		this.setting = setting;
	}	
	
}
