/*
 * Acts as a Tasker action that shows a notification on the watch, built on IntentSetList. fire
 * sends a plain notification through PebbleCommandSenderList when no tap action, long-click
 * action, button label or vibration pattern is set. Otherwise it turns the notification into a
 * list: the text becomes entry 0 and up to three buttons become further entries. Matching action
 * strings are built alongside, and IntentSetList's own fire then sends them. The extra settings
 * are Tasker string values registered after the parent's keys and appended to the parent's blurb.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSendNotification;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderList;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;

public class IntentSendNotification extends IntentSetList{

	public IntentSendNotification(Context context) {
		super(context);
	}
	
	public IntentSendNotification(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentSendNotification(Context context, String prefKey) {
		super(context, prefKey);
	}
	
	/**
	 * Both separators are "|". Stripping ACTIONS_SEPARATOR from labels therefore also keeps
	 * LABELS_SEPARATOR out of them, so the label and action strings split at the same places.
	 */
	private static final String ACTIONS_SEPARATOR = "|";
	private static final String LABELS_SEPARATOR = "|";

	@Override
	protected void addToStringBlurb(StringBuilder blurb) {
		super.addToStringBlurb(blurb);
		appendIfNotNull(blurb, "Title", getCommandHeader());
		appendIfNotNull(blurb, "Text", getNotificationText());
		appendIfNotNull(blurb, "Notification Action", getNotificationAction());
		appendIfNotNull(blurb, "Long Click Action", getNotificationLongAction());
		appendIfNotNull(blurb, "Button 1 Label", getButton1Label());
		appendIfNotNull(blurb, "Button 1 Action", getButton1Action());
		appendIfNotNull(blurb, "Button 2 Label", getButton2Label());
		appendIfNotNull(blurb, "Button 2 Action", getButton2Action());
		appendIfNotNull(blurb, "Button 3 Label", getButton3Label());
		appendIfNotNull(blurb, "Button 3 Action", getButton3Action());
		
	}
	
	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addStringKey(R.string.config_NotificationText);
		addStringKey(R.string.config_NotificationAction);
		addStringKey(R.string.config_Button1Label);
		addStringKey(R.string.config_Button1Action);
		addStringKey(R.string.config_Button2Label);
		addStringKey(R.string.config_Button2Action);
		addStringKey(R.string.config_Button3Label);
		addStringKey(R.string.config_NotificationLongAction);
		addStringKey(R.string.config_Button3Action);
		
	}
	
	public String getNotificationLongAction() {
		return getTaskerValue(R.string.config_NotificationLongAction);
	}

	public void setNotificationLongAction(String value) {
		setTaskerValue(R.string.config_NotificationLongAction, value);
	}
	
	public String getNotificationAction() {
		return getTaskerValue(R.string.config_NotificationAction);
	}

	public void setNotificationAction(String value) {
		setTaskerValue(R.string.config_NotificationAction, value);
	}
	

	public String getButton1Label() {
		return getTaskerValue(R.string.config_Button1Label);
	}

	public void setButton1Label(String value) {
		setTaskerValue(R.string.config_Button1Label, value);
	}
	public String getButton1Action() {
		return getTaskerValue(R.string.config_Button1Action);
	}

	public void setButton1Action(String value) {
		setTaskerValue(R.string.config_Button1Action, value);
	}
	public String getButton2Label() {
		return getTaskerValue(R.string.config_Button2Label);
	}

	public void setButton2Label(String value) {
		setTaskerValue(R.string.config_Button2Label, value);
	}
	public String getButton2Action() {
		return getTaskerValue(R.string.config_Button2Action);
	}

	public void setButton2Action(String value) {
		setTaskerValue(R.string.config_Button2Action, value);
	}
	public String getButton3Label() {
		return getTaskerValue(R.string.config_Button3Label);
	}

	public void setButton3Label(String value) {
		setTaskerValue(R.string.config_Button3Label, value);
	}
	public String getButton3Action() {
		return getTaskerValue(R.string.config_Button3Action);
	}

	public void setButton3Action(String value) {
		setTaskerValue(R.string.config_Button3Action, value);
	}
	
	public String getNotificationText() {
		return getTaskerValue(R.string.config_NotificationText);
	}

	public void setNotificationText(String value) {
		setTaskerValue(R.string.config_NotificationText, value);
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigSendNotification.class;
	}
	
	@Override
	public void fire(Action<ActionFireResult> callback) {
		String button1Label = getButton1Label();
		String button2Label = getButton2Label();
		String button3Label = getButton3Label();
		// Only the labels decide whether there are buttons; a label with no action still counts
		// here, although the list steps below leave it out.
		boolean noButtons = button1Label==null&&button2Label==null&&button3Label==null;
		String notificationAction = getNotificationAction();
		String notificationLongAction = getNotificationLongAction();
		boolean noAction = notificationAction==null&&notificationLongAction==null;
		boolean noVibrationPattern = getVibrationPattern()==null;
		
		// With no actions, buttons or vibration pattern, the header and text go out as a simple
		// notification. The callback then reports success at once, skipping all of the list setup
		// below.
		if (noAction&&noButtons&&noVibrationPattern){
			
			PebbleCommandSenderList.sendNotification(context, getCommandHeader(), getNotificationText());
			callback.run(new ActionFireResult(true));
			return;
		}
		
		// When the header is null or starts with "%", the list header is the fixed "AutoPebble".
		if (getCommandHeader()!=null&& !getCommandHeader().startsWith("%")){
			setListHeader(getCommandHeader());
		} else {
			setListHeader("AutoPebble");
		}
		
		setOpenPhoneAppOnSetList(true);
		// Defaults are applied only where a value is unset: the short light mode and a vibration
		// pattern of "200".
		if (getLightMode() == null) setLightMode(Integer.toString(UtilAutoPebble.PEBBLE_TURN_ON_LIGHT_SHORT));
		setVibrationPattern(getVibrationPattern() != null? getVibrationPattern() : "200");
		
		StringBuilder sbLabels = new StringBuilder();
		StringBuilder sbActions = new StringBuilder();
		
		
		
		// Entry 0 is the notification text; when the text is null, the label string begins with a
		// separator and the first label is empty.
		if (getNotificationText()!=null){
			sbLabels.append(getNotificationText().replace(ACTIONS_SEPARATOR, ""));
		}
		
		// The first line is 120 high when there are no button labels and 90 when there is any.
		if (noButtons){
			setFirstLineHeight("120");
		} else {
			setFirstLineHeight("90");
		}
		
		// When there is no tap action, a single space is appended, so action 0 always exists and
		// button actions stay at the same indexes as their labels.
		if (notificationAction!=null){
			sbActions.append(notificationAction.replace(ACTIONS_SEPARATOR, ""));
		} else {
			sbActions.append(" ");
		}
		
		// The long-click action is set only when it is present and doesn't start with "%"; it is
		// kept outside the per-entry action string.
		if (notificationLongAction!=null&&!notificationLongAction.startsWith("%")) setLongClickActions(notificationLongAction.replace(ACTIONS_SEPARATOR, ""));
		
		String button1Action = getButton1Action();
		// A button is added only when it has both a label and an action and its label doesn't
		// start with "%". Labels and actions are appended together so their indexes stay paired.
		// Example: text "Hi", no tap action and button 1 "Yes"/"doYes" give labels "Hi|Yes" and
		// actions " |doYes".
		if (button1Label!=null&&button1Action!=null&& !button1Label.startsWith("%")){
			sbLabels.append(LABELS_SEPARATOR + button1Label.replace(ACTIONS_SEPARATOR, ""));
			sbActions.append(ACTIONS_SEPARATOR + button1Action.replace(ACTIONS_SEPARATOR, ""));
		} 

		String button2Action = getButton2Action();
		if (button2Label!=null&&button2Action!=null&& !button2Label.startsWith("%")){
			sbLabels.append(LABELS_SEPARATOR + button2Label.replace(ACTIONS_SEPARATOR, ""));
			sbActions.append(ACTIONS_SEPARATOR + button2Action.replace(ACTIONS_SEPARATOR, ""));
		}

		String button3Action = getButton3Action();
		if (button3Label!=null&&button3Action!=null&& !button3Label.startsWith("%")){
			sbLabels.append(LABELS_SEPARATOR + button3Label.replace(ACTIONS_SEPARATOR, ""));
			sbActions.append(ACTIONS_SEPARATOR + button3Action.replace(ACTIONS_SEPARATOR, ""));
		}
		
		// The joined strings and the separator are stored as list settings, then IntentSetList's
		// fire runs with the same callback.
		setCommandLabels(sbLabels.toString());
		setCommandActions(sbActions.toString());
		setLabelsSeparator(LABELS_SEPARATOR);
		super.fire(callback);
			
	}
}
