/*
 * Describes a Tasker action for a three-row quick screen. Each of the top, middle and bottom rows
 * has a label plus actions for click, long click and multi click, and three separate command
 * prefixes go with those three kinds of click. The values are stored as Tasker values under string
 * resource keys, which addKeysToList registers after the base keys. getPebbleCommandSender passes
 * the whole object to PebbleQuickScreen and wraps the result in a quick screen sender. isNull
 * reports an empty screen only when none of the three labels is set.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetQuickScreen;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderQuickScreen;
import com.fenvolia.autopebble.pebblecommand.PebbleQuickScreen;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;

public class IntentSetQuickScreen extends IntentControlBase {

	public IntentSetQuickScreen(Context context) {
		super(context);		
	}	
	
	public IntentSetQuickScreen(Context context, Intent intent) {
		super(context, intent);		
	}

	public IntentSetQuickScreen(Context c, String _configPrefName) {
		super(c, _configPrefName);
	}

	/**
	 * Lists the title first, then the rows from top to bottom, each with its label, action,
	 * long-click action and multi-click action, and finally the three prefixes. Any null value is
	 * skipped. The middle row's action getters are inherited from the base class, because this
	 * class declares none for them.
	 */
	@Override
	protected void addToStringBlurb(StringBuilder sb) {
		appendIfNotNull(sb, "Title", this.getCommandHeader());
		appendIfNotNull(sb, "Top Label", this.getTopLabel());
		appendIfNotNull(sb, "Top Action", this.getTopAction());
		appendIfNotNull(sb, "Top Long Click Action", this.getTopLongAction());
		appendIfNotNull(sb, "Top Multi Click Action", this.getTopMultiAction());  
		appendIfNotNull(sb, "Middle Label", this.getMiddleLabel());
		appendIfNotNull(sb, "Middle Action", this.getMiddleAction());
		appendIfNotNull(sb, "Middle Long Click Action", this.getMiddleLongAction());
		appendIfNotNull(sb, "Middle Multi Click Action", this.getMiddleMultiAction());  		
		appendIfNotNull(sb, "Bottom Label", this.getBottomLabel());
		appendIfNotNull(sb, "Bottom Action", this.getBottomAction());
		appendIfNotNull(sb, "Bottom Long Click Action", this.getBottomLongAction());
		appendIfNotNull(sb, "Bottom Multi Click Action", this.getBottomMultiAction());  		
		appendIfNotNull(sb, "Command Prefix", this.getQuickCommandPrefix());
		appendIfNotNull(sb, "Long Command Prefix", this.getQuickLongCommandPrefix());
		appendIfNotNull(sb, "Multi Command Prefix", this.getQuickMultiCommandPrefix());  	
	}	
	
	/**
	 * Every getter declared in this class reads a key registered here, and all of them are string
	 * keys added after the base keys.
	 */
	@Override
	protected void addKeysToList(){
		super.addKeysToList();
		addStringKey(R.string.config_TopLabel);
		addStringKey(R.string.config_TopAction);
		addStringKey(R.string.config_TopLongAction);
		addStringKey(R.string.config_TopMultiAction);
		
		addStringKey(R.string.config_MiddleLabel);
		
		addStringKey(R.string.config_BottomLabel);
		addStringKey(R.string.config_BottomAction);
		addStringKey(R.string.config_BottomLongAction);
		addStringKey(R.string.config_BottomMultiAction);
		
		addStringKey(R.string.config_QuickCommandPrefix);
		addStringKey(R.string.config_QuickLongCommandPrefix);
		addStringKey(R.string.config_QuickMultiCommandPrefix);
	}		
	
	/**
	 * The top row's label, which is one of the three labels isNull checks.
	 */
	public String getTopLabel(){
		return this.getTaskerValue(R.string.config_TopLabel);
	}
	
	public void setTopLabel(String topLabel){
		setTaskerValue(R.string.config_TopLabel, topLabel);
	}
	
	public String getTopAction(){
		return this.getTaskerValue(R.string.config_TopAction);
	}
	
	public void setTopAction(String topAction){
		setTaskerValue(R.string.config_TopAction, topAction);
	}
	
	/**
	 * Action run on a long click of the top row.
	 */
	public String getTopLongAction(){
		return this.getTaskerValue(R.string.config_TopLongAction);
	}
	
	public void setTopLongAction(String topLongAction){
		setTaskerValue(R.string.config_TopLongAction, topLongAction);
	}  
	
	/**
	 * Action run on a multi click of the top row.
	 */
	public String getTopMultiAction(){
		return this.getTaskerValue(R.string.config_TopMultiAction);
	}
	
	public void setTopMultiAction(String topMultiAction){
		setTaskerValue(R.string.config_TopMultiAction, topMultiAction);
	}
		
	
	/**
	 * The middle row's label. isNull also checks it.
	 */
	public String getMiddleLabel(){
		return this.getTaskerValue(R.string.config_MiddleLabel);
	}
	
	public void setMiddleLabel(String middleLabel){
		setTaskerValue(R.string.config_MiddleLabel, middleLabel);
	}

	/**
	 * The bottom row's label, the last of the three checked by isNull.
	 */
	public String getBottomLabel(){
		return this.getTaskerValue(R.string.config_BottomLabel);
	}
	
	public void setBottomLabel(String bottomLabel){
		setTaskerValue(R.string.config_BottomLabel, bottomLabel);
	}
	
	public String getBottomAction(){
		return this.getTaskerValue(R.string.config_BottomAction);
	}
	
	public void setBottomAction(String bottomAction){
		setTaskerValue(R.string.config_BottomAction, bottomAction);
	}
	
	public String getBottomLongAction(){
		return this.getTaskerValue(R.string.config_BottomLongAction);
	}
	
	public void setBottomLongAction(String bottomLongAction){
		setTaskerValue(R.string.config_BottomLongAction, bottomLongAction);
	}  
	
	public String getBottomMultiAction(){
		return this.getTaskerValue(R.string.config_BottomMultiAction);
	}
	
	public void setBottomMultiAction(String bottomMultiAction){
		setTaskerValue(R.string.config_BottomMultiAction, bottomMultiAction);
	}	
	
	/**
	 * The three quick-screen prefixes have their own keys, separate from the list screen's
	 * config_ListCommand and config_ListLongCommand.
	 */
	public String getQuickCommandPrefix(){
		return this.getTaskerValue(R.string.config_QuickCommandPrefix);
	}
	
	public void setQuickCommandPrefix(String commandPrefix){
		setTaskerValue(R.string.config_QuickCommandPrefix, commandPrefix);
	}
	public String getQuickLongCommandPrefix(){
		return this.getTaskerValue(R.string.config_QuickLongCommandPrefix);
	}
	
	public void setQuickLongCommandPrefix(String longCommandPrefix){
		setTaskerValue(R.string.config_QuickLongCommandPrefix, longCommandPrefix);
	}
	public String getQuickMultiCommandPrefix(){
		return this.getTaskerValue(R.string.config_QuickMultiCommandPrefix);
	}
	
	public void setQuickMultiCommandPrefix(String multiCommandPrefix){
		setTaskerValue(R.string.config_QuickMultiCommandPrefix, multiCommandPrefix);
	}	
	
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigSetQuickScreen.class;
	}
		
	@Override
	protected void onSent() {		
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}

	/**
	 * Passes this object itself instead of individual values, so PebbleQuickScreen gets its
	 * settings through this class's getters. A new screen and a new sender are created on every
	 * call.
	 */
	@Override
	public PebbleCommandSender getPebbleCommandSender() {
		return new PebbleCommandSenderQuickScreen(context, new PebbleQuickScreen(this));
	}

	/**
	 * Only null counts as unset here. For example, with the top and middle labels null and the
	 * bottom label "", this returns false and the screen is still treated as having content.
	 */
	@Override
	public boolean isNull() {
		return this.getTopLabel() == null && this.getMiddleLabel() == null && this.getBottomLabel() == null;
	}

	/**
	 * Returns true, the same as the list and text screen actions.
	 */
	@Override
	protected boolean shouldSetOneShot() {
		return true;
	}	
	
}
