/*
 * Describes a Tasker action that shows a text screen on the watch, with a title, a text body and
 * actions for the select button. The only key added here is the text key; the title and the
 * select-button actions come from base-class getters. getPebbleCommandSender passes this object to
 * PebbleTextScreen and wraps the result in a text screen sender. isNull reports empty only when no
 * text is stored.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetTextScreen;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderTextScreen;
import com.fenvolia.autopebble.pebblecommand.PebbleTextScreen;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;

public class IntentSetTextScreen extends IntentControlBase {

	public IntentSetTextScreen(Context context) {
		super(context);		
	}	
	
	public IntentSetTextScreen(Context context, Intent intent) {
		super(context, intent);		
	}

	public IntentSetTextScreen(Context c, String _configPrefName) {
		super(c, _configPrefName);
	}

	/**
	 * The select button's three actions come from the base class's middle action getters, the same
	 * getters a quick screen uses for its middle row.
	 */
	@Override
	protected void addToStringBlurb(StringBuilder sb) {
		appendIfNotNull(sb, "Title", this.getCommandHeader());
		appendIfNotNull(sb, "Text", this.getText());
		appendIfNotNull(sb, "Select Button Action", this.getMiddleAction());
		appendIfNotNull(sb, "Select Button Long Click Action", this.getMiddleLongAction());
		appendIfNotNull(sb, "Select Button Multi Click Action", this.getMiddleMultiAction());    	
	}	
	
	@Override
	protected void addKeysToList(){
		super.addKeysToList();
		addStringKey(R.string.config_Text);
	}		
	
	public String getText(){
		return this.getTaskerValue(R.string.config_Text);
	}
	
	public void setText(String text){
		setTaskerValue(R.string.config_Text, text);
	}
		
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigSetTextScreen.class;
	}
		
	@Override
	protected void onSent() {		
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}

	@Override
	public PebbleCommandSender getPebbleCommandSender() {	
		return new PebbleCommandSenderTextScreen(context, new PebbleTextScreen(this));
	}

	/**
	 * Only null counts as missing. An empty text string still counts as set, whereas the list
	 * action treats an empty label string as empty.
	 */
	@Override
	public boolean isNull() {
		return this.getText() == null;
	}

	@Override
	protected boolean shouldSetOneShot() {
		return true;
	}	
	
}
