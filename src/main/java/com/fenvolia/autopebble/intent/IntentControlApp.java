/*
 * Configures and carries out an action that controls watch apps. Settings live as Tasker key/value
 * pairs registered in addKeysToList and shown through addToStringBlurb. When the action is sent,
 * onSent does four things: it starts or closes this app's own watch app, or starts or closes
 * another watch app by UUID; it optionally samples the watch connection; and it copies the
 * per-event command strings to app-wide commands. getPebbleCommandSender builds the screen command
 * and lets some open-phone-app values change history handling or request that a window be removed.
 * fillLocalVarsAndValues reads the connection flag that onSent sets, so it reports a connection
 * only after onSent has run with the check enabled.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.getpebble.android.kit.PebbleKit;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigControlApp;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSenderIndividual;
import com.fenvolia.autopebble.pebblecommand.PebbleScreenIndividual;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common8.NotificationInfo;

import java.util.HashMap;
import java.util.UUID;

public class IntentControlApp extends IntentControlBase {
	/**
	 * Written only in onSent, and only when the connection check is enabled; otherwise it keeps
	 * its default of false and no "apconnected" variable is added.
	 */
	boolean isWatchConnected;

	/**
	 * Settings that onSent copies to app-wide commands through UtilAutoPebble.setAppCommand, keyed
	 * by the same resource id; keys with a null value are skipped.
	 */
	private int[] appCommandKeys = new int[] {
			R.string.config_MediaButtonNexCommand, R.string.config_MediaButtonPlayCommand,
			R.string.config_MediaButtonPreviousCommand,
			R.string.config_PebbleDisconnectedCommand,
			R.string.config_WatchAppOpenedCommand, R.string.config_PebbleConnectedCommand };

	@Override
	protected void addToStringBlurb(StringBuilder blurb) {
		// The Entry getters are used so the summary shows list labels rather than stored codes.
		appendIfNotNull(blurb, "Control App", getOpenPhoneAppEntry());
		appendIfNotNull(blurb, "Check Pebble Connected", getPebbleConnected());
		appendIfNotNull(blurb, "Watch App Opened Command", getWatchAppOpenedCommand());
		appendIfNotNull(blurb, "Pebble Connected Command", getPebbleConnectedCommand());
		appendIfNotNull(blurb, "Pebble Disconnected Command", getPebbleDisconnectedCommand());
		appendIfNotNull(blurb, "Previous Command", getMediaButtonPreviousCommand());
		appendIfNotNull(blurb, "Play Command", getMediaButtonPlayCommand());
		appendIfNotNull(blurb, "Next Command", getMediaButtonNexCommand());
		appendIfNotNull(blurb, "Other Pebble App", getLaunchOtherAppEntry());
		appendIfNotNull(blurb, "Other App Manual", getLaunchOtherAppManual());
		appendIfNotNull(blurb, "Other Pebble App Action", getOtherAppActionEntry());
	}

	@Override
	protected void addKeysToList() {
		// Base keys are registered first; every config key read by the getters below is registered
		// here, with the connection check as the only boolean.
		super.addKeysToList();
		addStringKey(R.string.config_OpenPhoneApp);
		addBooleanKey(R.string.config_PebbleConnected);
		addStringKey(R.string.config_LaunchOtherApp);
		addStringKey(R.string.config_OtherAppAction);
		addStringKey(R.string.config_WatchAppOpenedCommand);
		addStringKey(R.string.config_PebbleConnectedCommand);
		addStringKey(R.string.config_PebbleDisconnectedCommand);
		addStringKey(R.string.config_MediaButtonPreviousCommand);
		addStringKey(R.string.config_MediaButtonPlayCommand);
		addStringKey(R.string.config_MediaButtonNexCommand);
		addStringKey(R.string.config_LaunchOtherAppManual);
	}


	public IntentControlApp(Context context, Intent intent) {
		super(context, intent);
	}
	
	public IntentControlApp(Context context, String id) {
		super(context, id);
	}

	public IntentControlApp(Context c) {
		super(c);
	}

	public String getLaunchOtherAppManual() {
		return getTaskerValue(R.string.config_LaunchOtherAppManual);
	}

	public void setLaunchOtherAppManual(String launchOtherAppManual) {
		setTaskerValue(R.string.config_LaunchOtherAppManual,launchOtherAppManual);
	}

	public String getWatchAppOpenedCommand() {
		return getTaskerValue(R.string.config_WatchAppOpenedCommand);
	}

	public void setWatchAppOpenedCommand(String watchAppOpenedCommand) {
		setTaskerValue(R.string.config_WatchAppOpenedCommand,watchAppOpenedCommand);
	}

	public String getPebbleConnectedCommand() {
		return getTaskerValue(R.string.config_PebbleConnectedCommand);
	}

	public void setPebbleConnectedCommand(String pebbleConnectedCommand) {
		setTaskerValue(R.string.config_PebbleConnectedCommand, pebbleConnectedCommand);
	}

	public String getPebbleDisconnectedCommand() {
		return getTaskerValue(R.string.config_PebbleDisconnectedCommand);
	}

	public void setPebbleDisconnectedCommand(String pebbleDisconnectedCommand) {
		setTaskerValue(R.string.config_PebbleDisconnectedCommand, pebbleDisconnectedCommand);
	}

	public String getMediaButtonPreviousCommand() {
		return getTaskerValue(R.string.config_MediaButtonPreviousCommand);
	}

	public void setMediaButtonPreviousCommand(String mediaButtonPreviousCommand) {
		setTaskerValue(R.string.config_MediaButtonPreviousCommand, mediaButtonPreviousCommand);
	}

	public String getMediaButtonPlayCommand() {
		return getTaskerValue(R.string.config_MediaButtonPlayCommand);
	}

	public void setMediaButtonPlayCommand(String mediaButtonPlayCommand) {
		setTaskerValue(R.string.config_MediaButtonPlayCommand, mediaButtonPlayCommand);
	}

	public String getMediaButtonNexCommand() {
		return getTaskerValue(R.string.config_MediaButtonNexCommand);
	}

	public void setMediaButtonNexCommand(String mediaButtonNexCommand) {
		setTaskerValue(R.string.config_MediaButtonNexCommand, mediaButtonNexCommand);
	}

	public String getOtherAppAction() {
		return getTaskerValue(R.string.config_OtherAppAction);
	}

	public void setOtherAppAction(String otherAppAction) {
		setTaskerValue(R.string.config_OtherAppAction, otherAppAction);
	}

	public String getOtherAppActionEntry() {
		// The stored code is looked up in the values array and the label at the matching position
		// in the entries array is returned.
		return getEntryFromListValue(R.array.config_OtherAppAction_values,
				R.array.config_OtherAppAction_entries, getOtherAppAction());
	}

	public String getLaunchOtherApp() {
		return getTaskerValue(R.string.config_LaunchOtherApp);
	}

	public void setLaunchOtherApp(String launchOtherApp) {
		setTaskerValue(R.string.config_LaunchOtherApp, launchOtherApp);
	}

	/**
	 * Returns "unknown" when no app has been selected or the id has no OtherAppDB record (e.g. a
	 * deleted app); otherwise the name comes from that record.
	 */
	public String getLaunchOtherAppEntry() {
		String ret = "unknown";
		String launchOtherApp = getLaunchOtherApp();
		if (launchOtherApp == null)
			return ret;
		OtherApp otherApp = OtherAppDB.getHelper(context).select(launchOtherApp);
		if (otherApp != null) ret = otherApp.getName();
		return ret;
	}

	public Boolean getPebbleConnected() {
		// Reads as false when the key has never been set.
		return getTaskerValue(R.string.config_PebbleConnected, false);
	}

	public void setPebbleConnected(Boolean pebbleConnected) {
		// Unboxing means a null argument throws NullPointerException.
		setTaskerValue(R.string.config_PebbleConnected, pebbleConnected.booleanValue());
	}

	public String getOpenPhoneApp() {
		return getTaskerValue(R.string.config_OpenPhoneApp);
	}

	public void setOpenPhoneApp(String openPhoneApp) {
		setTaskerValue(R.string.config_OpenPhoneApp, openPhoneApp);
	}

	public String getOpenPhoneAppEntry() {
		return getEntryFromListValue(R.array.config_OpenPhoneApp_values,
				R.array.config_OpenPhoneApp_entries, getOpenPhoneApp());
	}

	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigControlApp.class;
	}

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}

	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
		super.fillLocalVarsAndValues(localVars);
		// Only the connected case is written; when the watch is not connected or the check is off,
		// no "apconnected" variable is added.
		if (isWatchConnected) {
			localVars.put("apconnected", "1");
		}
	}

	@Override
	protected void onSent() {
		// "1" starts and "2" closes this app's watch app. Any other value, including null, "3" and
		// "4", falls through to control of another app; "3" and "4" have their own effect in
		// getPebbleCommandSender.
		if ("1".equals(getOpenPhoneApp())) {
			UtilAutoPebble.startWatchApp(context);
		} else if ("2".equals(getOpenPhoneApp())) {
			UtilAutoPebble.closeWatchApp(context);
		} else {

			// Text typed in manually takes precedence over the app picked from the list. The
			// picked app is used only when the manual value is null.
			String otherApp = getLaunchOtherAppManual();
			if (otherApp == null)
				otherApp = getLaunchOtherApp();
			if (otherApp != null) {
				String action = getOtherAppAction();
				try {
					// A malformed string makes UUID.fromString throw IllegalArgumentException. The
					// catch below turns it into a notification, so the connection check and
					// command copying that follow still run.
					UUID otherAppUUID = UUID.fromString(otherApp);
					// Action "0" starts the app and "1" closes it; any other action value,
					// including null, parses the UUID and then does nothing. Only starting unlocks
					// the achievement.
					if ("0".equals(action)) {
						PebbleKit.startAppOnPebble(context, otherAppUUID);
						UtilAchievements.unlockAchievement(context,
								R.string.achievement_open_another_app);
					} else if ("1".equals(action))
						PebbleKit.closeAppOnPebble(context, otherAppUUID);
				} catch (IllegalArgumentException ex) {
					new NotificationInfo(context).setPriority(1)
							.setTitle("Invalid App UUID")
							.setText("Error while trying to control other app: invalid UUID " + otherApp)
							.setId("invaliduuid").notifyAutomaticType();
				}
			}
		}
		// The connection is sampled only when the check is enabled; otherwise the flag keeps any
		// earlier value.
		if (getPebbleConnected())
			isWatchConnected = PebbleKit.isWatchConnected(context);
		// Each configured event command is stored for later use whenever the action runs,
		// regardless of which branch above was taken.
		for (int appCommandKey : appCommandKeys) {
			String appCommandValue = getTaskerValue(appCommandKey);
			if (appCommandValue != null) {
				UtilAutoPebble.setAppCommand(context, appCommandKey, appCommandValue);
			}
		}
	}
	
	@Override
	public PebbleCommandSender getPebbleCommandSender() {
		// The sender always carries this action's screen; the branches below can only add to it or
		// adjust history handling.
		PebbleCommandSenderIndividual result = new PebbleCommandSenderIndividual(context, new PebbleScreenIndividual(this));
		
		String openPhoneApp = this.getOpenPhoneApp();
		
		// Value "3" changes only the screen's history handling; value "4" removes the screen with
		// this action's ID, so it needs an ID.
		if ("3".equals(openPhoneApp))  {
			// History handling is changed on this action itself, so it also affects the
			// PebbleScreenIndividual built from it just above.
			setManageHistoryScreen("1");
			UtilAchievements.unlockAchievement(context, R.string.achievement_go_back);
		} else if ("4".equals(openPhoneApp) && this.getID()!=null) {
			// The short 1 is passed as the command's value.
			result.addCommand(UtilAutoPebble.PEBBLE_REMOVE_WINDOW, (short) 1);
		}
		
		return result;
	}

	@Override
	protected boolean shouldSetOneShot() {
		// Returns false, so this action never requests one-shot behaviour.
		return false;
	}

	@Override
	public boolean isNull() {		
		// Always reports a non-null action, whatever its settings.
		return false;
	}
}
