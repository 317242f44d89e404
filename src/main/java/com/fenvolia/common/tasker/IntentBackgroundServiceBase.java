/*
 * Plugin intent that starts or stops a long-running background service. It stores its settings as
 * tasker values registered in addKeysToList: the start flag, the notification title, text, icon
 * and persistence, the LED colour and on/off times, and a wakelock option. startService and
 * stopService point this intent at getLongRunningServiceClass and hand the intent itself to
 * context.startService; the stop request also sets a STOP action. Once a BackgroundServiceBase is
 * attached through setBackgroundServiceBase, the intent can update the service's foreground
 * notification or stop the service. fireWhenAlreadyRunningBase runs the subclass's
 * fireWhenAlreadyRunning only after the alpha licence check passes.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

public  abstract class IntentBackgroundServiceBase extends IntentTaskerActionPlugin {
	/**
	 * Null until setBackgroundServiceBase is called; updateForegroundNotification needs it to be
	 * set, while requestStop checks it first.
	 */
	private	 BackgroundServiceBase backgroundService;

	public IntentBackgroundServiceBase(Context context)
	{
		super(context);
	}
	
	public IntentBackgroundServiceBase(Context context, Intent pluginIntent)
	{
		super(context,pluginIntent);
	}
	
	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		// The start/stop line and the service name come first, then the non-null settings, and the
		// superclass's text is appended last.
		blurb.append("\n");
		blurb.append(isStarting() ? "Starting" : "Stopping");
		blurb.append(" ");
		blurb.append(getServiceName());
		appendIfNotNull(blurb, "Persistent Notification", getPersistentNotification());
		appendIfNotNull(blurb, "Notification Title", getNotificationTitle());
		appendIfNotNull(blurb, "Notification Text", getNotificationText());
		
		appendIfNotNull(blurb, "LED Color ", getLedColor());
		appendIfNotNull(blurb, "Led On", getLedOn());
		appendIfNotNull(blurb, "Led Off", getLedOff());
		
		appendIfNotNull(blurb, "Keep Awake", getUseWakelock());
		
		super.appendToStringBlurb(blurb);
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		
		// This key holds the start/stop flag that isStarting and setStarting read and write.
		addBooleanKey(R.string.config_continuous);

		addBooleanKey(R.string.config_PersistentNotification);
		addStringKey(R.string.config_NotificationTitle);
		addStringKey(R.string.config_NotificationText);
		addStringKey(R.string.config_NotificationIcon);
		
	    addStringKey(R.string.config_LedColor);
	    addStringKey(R.string.config_LedOn);
	    addStringKey(R.string.config_LedOff);
	    
	    addBooleanKey(R.string.config_UseWakelock);
	    
	}
	
	public Boolean getUseWakelock() {
		return getTaskerValue(R.string.config_UseWakelock,false);
	}
	public void setUseWakelock(Boolean value) {
		setTaskerValue(R.string.config_UseWakelock, value);
	}

	public String getLedColor() {
		return getTaskerValue(R.string.config_LedColor);
	}
	
	public void setLedColor(String value) {
		setTaskerValue(R.string.config_LedColor, value);
	}

	public String getLedOn() {
		return getTaskerValue(R.string.config_LedOn);
	}
	
	/**
	 * Color.WHITE is passed to Util.getLedColor as the fallback colour.
	 */
	public int getLedColorInt()
	{
		return com.fenvolia.common.Util.getLedColor(getLedColor(), Color.WHITE);
	}
	
	public int getLedOnInt()
	{
		// The stored string is converted by Util.getLedTime, and getLedOffInt converts the off
		// time the same way.
		return com.fenvolia.common.Util.getLedTime(getLedOn());
	}

	public int getLedOffInt()
	{
		return com.fenvolia.common.Util.getLedTime(getLedOff());
	}

	public void setLedOn(String value) {
		setTaskerValue(R.string.config_LedOn, value);	
	}
	
	public String getLedOff() {
		return getTaskerValue(R.string.config_LedOff);
	}
	public void setLedOff(String value) {
		setTaskerValue(R.string.config_LedOff, value);	
	}

	public boolean isStarting() {
		// An unset value reads as false, so a fresh intent counts as a stop request.
		return getTaskerValue(R.string.config_continuous,false);
	}
	
	public void setStarting(Boolean value) {
		setTaskerValue(R.string.config_continuous, value);
	}
	
	public Boolean getPersistentNotification() {
		return getTaskerValue(R.string.config_PersistentNotification,false);
	}
	
	public void setPersistentNotification(Boolean value) {
		setTaskerValue(R.string.config_PersistentNotification, value);
	}
	
	public String getNotificationTitle() {
		return getTaskerValue(R.string.config_NotificationTitle);
	}
	
	public void setNotificationTitle(String value) {
		setTaskerValue(R.string.config_NotificationTitle, value);
	}
	
	public String getNotificationText() {
		return getTaskerValue(R.string.config_NotificationText);
	}
	
	public void setNotificationText(String value) {
		setTaskerValue(R.string.config_NotificationText, value);
	}
	
	public String getNotificationIcon() {
		return getTaskerValue(R.string.config_NotificationIcon);
	}
	
	public void setNotificationIcon(String value) {
		setTaskerValue(R.string.config_NotificationIcon, value);
	}

	public abstract String getServiceName();
	
	protected abstract String getNotifierAction();
	
	public void startService() {
		// The service receives this intent, so every stored setting travels with it, and a start
		// always forces the persistent notification on.
		setClass(context,getLongRunningServiceClass());
		setStarting(true);
		setPersistentNotification(true);
		context.startService(this);
	}
	
	public abstract void fireWhenAlreadyRunning(Action<ActionFireResult> callback);
	
	public void fireWhenAlreadyRunningBase(Action<ActionFireResult> callback) {
 		// On an alpha build without an alpha licence, the callback receives a failed result with
 		// code "asub" and the subclass method never runs.
 		if (isAlpha()&&!isLicensedAlpha())
		{
			notifyAlphaNotSubscribed();
			callback.run(new ActionFireResult(false, "asub", "Alpha - not subscribed"));
		}
		else
			fireWhenAlreadyRunning(callback);
	}
	
	protected abstract int getDefaultNotificationIcon();
	
	protected abstract String getDefaultNotificationTitle();
	
	protected abstract String getDefaultNotificationText();
	
	protected abstract void insertLogBackgroundService(String msg);
	
	protected void doAlwaysOnIntentReceived() {
	}
	
	protected void updateForegroundNotification(String title,String text)
	{		
		backgroundService.updateForegroundNotification(title, text);
	}
	
	public void setBackgroundServiceBase(BackgroundServiceBase backgroundService) {
		this.backgroundService = backgroundService;
	}

	public void stopService() {
		setClass(context,getLongRunningServiceClass());
		setStarting(false);
		// The STOP action separates this request from a start; the persistent-notification setting
		// is left as it was.
		setAction("com.fenvolia.common.tasker.STOP");
		context.startService(this);
	}
	
	protected void requestStop(){
		// Does nothing when no service has been attached.
		if (backgroundService!=null)
			backgroundService.stopSelf();
	}
	
	public abstract Action<Action<ActionFireResult>> getDestroyAction();
}
