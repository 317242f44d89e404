/*
 * Abstract base for Tasker action plugins that describe a watch screen. It stores every setting as
 * a Tasker value keyed by a string resource and builds the summary blurb from those values. Its
 * fire method sends the screen through a sender that a subclass supplies. Five hooks come from
 * subclasses: the extra blurb text, whether to record a one-shot, the post-send step, the null
 * check and the sender. When "send last" is set, fire ignores this object's own content and
 * re-fires the last saved screen instead.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigControlApp;
import com.fenvolia.autopebble.pebblecommand.PebbleCommandSender;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

import java.util.HashMap;

public abstract class IntentControlBase extends IntentTaskerActionPlugin {


	public IntentControlBase(Context context) {
		super(context);
	}
	
	public IntentControlBase(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentControlBase(Context context, String id) {
		super(context, id);
	}
	
	@Override
	public void setExtraStringBlurb() {
		// Only the ID and full-screen flag are listed in every case; with "send last" on, the
		// remaining settings do not apply, so the blurb just says it is sending the last screen.
		StringBuilder blurb = new StringBuilder();
		appendIfNotNull(blurb,"ID",getID());
		appendIfNotNull(blurb,"Full Screen", getWindowFullscreen());
		if (getSendLast()) {
			blurb.append("Sending Last");
		}else {
			// The subclass's own settings go first, ahead of the shared display, motion, history
			// and back-button settings.
			addToStringBlurb(blurb);
			appendIfNotNull(blurb,"Title Font",getTitleFontEntry());
			appendIfNotNull(blurb,"Text Font",getTextFontEntry());
			appendIfNotNull(blurb,"Motion Action",getTapCommand());
			appendIfNotNull(blurb,"Motion X",getMotionX());
			appendIfNotNull(blurb,"Motion Y",getMotionY());
			appendIfNotNull(blurb,"Motion Z",getMotionZ());
			appendIfNotNull(blurb,"No Prefix if Command",getNoPrefixIfCommand());
			appendIfNotNull(blurb,"Do Not Disturb",getDoNotDisturb());
			appendIfNotNull(blurb,"Light Mode",getLightModeEntry());
			appendIfNotNull(blurb,"Manual Light Mode ",getLightModeManual());
			appendIfNotNull(blurb,"Vibration Pattern", getVibrationPattern());
			appendIfNotNull(blurb,"Battery Changed Prefix", getBatteryChangedPrefix());
			appendIfNotNull(blurb,"Clear History", getClearHistory());
			appendIfNotNull(blurb,"Open Phone App",getOpenPhoneAppOnSetList());
			appendIfNotNull(blurb,"Creation Mode",getManageHistoryScreenEntry());
			appendIfNotNull(blurb,"Save Scren",getSaveScreen());
			appendIfNotNull(blurb,"Don't Send Screen",getDontSet());
			appendIfNotNull(blurb,"Back Action",getBackAction());
			appendIfNotNull(blurb,"Go Back",getGoBackOnBackAction());
			appendIfNotNull(blurb,"Back Multi Click Action",getBackMultiAction());
			appendIfNotNull(blurb,"Go Back Multi",getGoBackOnBackMultiAction());
		}
		super.setExtraStringBlurb(blurb.toString());
	}
	
	/**
	 * Hook for a subclass to append its own settings to the blurb before the shared ones are
	 * added.
	 */
	protected abstract void addToStringBlurb(StringBuilder blurb);
	
	@Override
	protected void addKeysToList() {
		// Registers each setting key with its type; every getter and setter below reads or writes
		// one of these keys.
		addStringKey(R.string.config_TitleFont);
		addStringKey(R.string.config_LightModeManual);
		addStringKey(R.string.config_TextFont);
		addStringKey(R.string.config_ID);
		addStringKey(R.string.config_LightMode);
		addStringKey(R.string.config_VibrationPattern);
		addBooleanKey(R.string.config_ClearHistory);
		addStringKey(R.string.config_TapCommand);
		addBooleanKey(R.string.config_OpenPhoneAppOnSetList);
		addStringKey(R.string.config_ManageHistoryScreen);
		addStringKey(R.string.config_ListHeader);
		addBooleanKey(R.string.config_NoPrefixIfCommand);
		addBooleanKey(R.string.config_DontSet);		
		addStringKey(R.string.config_MiddleAction);
		addStringKey(R.string.config_MiddleLongAction);
		addStringKey(R.string.config_MiddleMultiAction);
		addBooleanKey(R.string.config_SendLast);
		addBooleanKey(R.string.config_SaveScreen);
		addBooleanKey(R.string.config_DoNotDisturb);
		addStringKey(R.string.config_BackAction);
		addBooleanKey(R.string.config_GoBackOnBackAction);
		addStringKey(R.string.config_BackMultiAction);
		addBooleanKey(R.string.config_GoBackOnBackMultiAction);
		addBooleanKey(R.string.config_WindowFullscreen);
		addStringKey(R.string.config_BatteryChangedPrefix);		
		addStringKey(R.string.config_MotionX);		
		addStringKey(R.string.config_MotionY);		
		addStringKey(R.string.config_MotionZ);		
	}

    public String getLightModeManual() {
    	return getTaskerValue(R.string.config_LightModeManual);
    }
    
    public void setLightModeManual(String lightMode) {
    	setTaskerValue(R.string.config_LightModeManual,lightMode);
    }    
    
	public String getMotionX() {
    	return getTaskerValue(R.string.config_MotionX);
    }
    
    public void setMotionX(String motionX) {
    	setTaskerValue(R.string.config_MotionX,motionX);
    }
	public String getMotionY() {
    	return getTaskerValue(R.string.config_MotionY);
    }
    
    public void setMotionY(String motionY) {
    	setTaskerValue(R.string.config_MotionY,motionY);
    }
	public String getMotionZ() {
    	return getTaskerValue(R.string.config_MotionZ);
    }
    
    public void setMotionZ(String motionZ) {
    	setTaskerValue(R.string.config_MotionZ,motionZ);
    }

    public String getBatteryChangedPrefix() {
    	return getTaskerValue(R.string.config_BatteryChangedPrefix);
    }
    
    public void setBatteryChangedPrefix(String prefix) {
    	setTaskerValue(R.string.config_BatteryChangedPrefix,prefix);
    }

    /**
     * Each Boolean getter passes false as the default, so an unset flag reads as off.
     */
    public Boolean getWindowFullscreen() {
    	return getTaskerValue(R.string.config_WindowFullscreen, false);
    }
    
    public void setWindowFullscreen(Boolean fullscreen) {
    	setTaskerValue(R.string.config_WindowFullscreen,fullscreen);
    }
    
    public String getBackAction() {
    	return getTaskerValue(R.string.config_BackAction);
    }
    
    public void setBackAction(String uri) {
    	setTaskerValue(R.string.config_BackAction,uri);
    }    
    
    public Boolean getGoBackOnBackAction() {
    	return getTaskerValue(R.string.config_GoBackOnBackAction, false);
    }
    
    public void setGoBackOnBackAction(Boolean goBack) {
    	setTaskerValue(R.string.config_GoBackOnBackAction,goBack);
    }
    
    public String getBackMultiAction() {
    	return getTaskerValue(R.string.config_BackMultiAction);
    }
    
    public void setBackMultiAction(String uri) {
    	setTaskerValue(R.string.config_BackMultiAction,uri);
    }    
    
    public Boolean getGoBackOnBackMultiAction() {
    	return getTaskerValue(R.string.config_GoBackOnBackMultiAction, false);
    }
    
    public void setGoBackOnBackMultiAction(Boolean goBack) {
    	setTaskerValue(R.string.config_GoBackOnBackMultiAction,goBack);
    }
    
	public Boolean getNoPrefixIfCommand() {
    	return getTaskerValue(R.string.config_NoPrefixIfCommand, false);
    }
    
    public void setNoPrefixIfCommand(Boolean noPrefixIfCommand) {
    	setTaskerValue(R.string.config_NoPrefixIfCommand,noPrefixIfCommand);
    }
    
    public String getTextFont() {
    	return getTaskerValue(R.string.config_TextFont);
    }
    
    public void setTextFont(String font) {
    	setTaskerValue(R.string.config_TextFont,font);
    }    
    
    /**
     * The text font is looked up in the same value and entry lists as the title font, so both
     * fonts share one set of choices; the stored value is mapped to its display label.
     */
    public String getTextFontEntry() {
    	return getEntryFromListValue(R.array.config_TitleFont_values, R.array.config_TitleFont_entries, getTextFont());
    }    
    
    public String getTitleFont() {
    	return getTaskerValue(R.string.config_TitleFont);
    }
    
    public void setTitleFont(String font) {
    	setTaskerValue(R.string.config_TitleFont,font);
    }    
    
    public String getTitleFontEntry() {
    	return getEntryFromListValue(R.array.config_TitleFont_values, R.array.config_TitleFont_entries, getTitleFont());
    }
    
	public Boolean getDontSet() {
    	return getTaskerValue(R.string.config_DontSet, false);
    }
    
    public void setDontSet(Boolean dontSet) {
    	setTaskerValue(R.string.config_DontSet,dontSet);
    }
    
    public Boolean getDoNotDisturb() {
    	return getTaskerValue(R.string.config_DoNotDisturb, false);
    }
    
    public void setDoNotDisturb(Boolean doNotDisturb) {
    	setTaskerValue(R.string.config_DoNotDisturb,doNotDisturb);
    }
	
    /**
     * Returns the hash of the ID string, or null when no ID is set; for example the ID "a" gives
     * 97. Two different IDs can produce the same number.
     */
    public Integer getIdInt() {
    	String id = getID();
    	return id!=null?id.hashCode():null;
    }

    public String getID() {
    	return getTaskerValue(R.string.config_ID);
    }
    
    public void setID(String id) {
    	setTaskerValue(R.string.config_ID,id);
    }
    
    public Boolean getSaveScreen() {
    	return getTaskerValue(R.string.config_SaveScreen, false);
    }
    
    public void setSaveScreen(Boolean saveScreen) {
    	setTaskerValue(R.string.config_SaveScreen,saveScreen);
    }
    
    public Boolean getSendLast() {
    	return getTaskerValue(R.string.config_SendLast, false);
    }
    
    public void setSendLast(Boolean sendLast) {
    	setTaskerValue(R.string.config_SendLast,sendLast);
    }
    
	public String getMiddleAction() {
    	return getTaskerValue(R.string.config_MiddleAction);
    }
    
    public void setMiddleAction(String uri) {
    	setTaskerValue(R.string.config_MiddleAction,uri);
    }
    
	public String getMiddleLongAction() {
    	return getTaskerValue(R.string.config_MiddleLongAction);
    }
    
    public void setMiddleLongAction(String uri) {
    	setTaskerValue(R.string.config_MiddleLongAction,uri);
    }
    
	public String getMiddleMultiAction() {
    	return getTaskerValue(R.string.config_MiddleMultiAction);
    }
    
    public void setMiddleMultiAction(String uri) {
    	setTaskerValue(R.string.config_MiddleMultiAction,uri);
    }
    
	/**
	 * Reads the value stored under the list-header key, the same key that setListHeader writes.
	 */
	public String getCommandHeader() {
    	return getTaskerValue(R.string.config_ListHeader);
    }
    
    public void setListHeader(String header) {
    	setTaskerValue(R.string.config_ListHeader,header);
    }        
    
    public String getManageHistoryScreen() {
    	return getTaskerValue(R.string.config_ManageHistoryScreen);
    }
    
    public void setManageHistoryScreen(String screen) {
    	setTaskerValue(R.string.config_ManageHistoryScreen,screen);
    }            
    
    public String getManageHistoryScreenEntry() {
    	return getEntryFromListValue(R.array.config_ManageHistoryScreen_values, R.array.config_ManageHistoryScreen_entries, getManageHistoryScreen());
    }    
    
	public Boolean getOpenPhoneAppOnSetList() {
    	return getTaskerValue(R.string.config_OpenPhoneAppOnSetList, false);
    }
    
    public void setOpenPhoneAppOnSetList(Boolean onList) {
    	setTaskerValue(R.string.config_OpenPhoneAppOnSetList,onList);
    }
    
    public String getTapCommand() {
    	return getTaskerValue(R.string.config_TapCommand);
    }
    
    public void setTapCommand(String command) {
    	setTaskerValue(R.string.config_TapCommand,command);
    }
    
    public Boolean getClearHistory() {
    	return getTaskerValue(R.string.config_ClearHistory, false);
    }
    
    public void setClearHistory(Boolean clearHistory) {
    	setTaskerValue(R.string.config_ClearHistory,clearHistory);
    }
	
    public String getVibrationPattern() {
    	return getTaskerValue(R.string.config_VibrationPattern);
    }

	/**
	 * Builds a new VibrationPattern from the stored pattern string on every call.
	 */
	public VibrationPattern getVibrationPatternObject() {
		return new VibrationPattern(getVibrationPattern());
	}
    
    /**
     * Numeric form of the resolved light mode; 0 is passed as the fallback when the string cannot
     * be parsed as a short.
     */
    public short getLightModeShort() {
    	return Util.parseShort(getLightMode(), (short)0);
    }
    
	public void setVibrationPattern(String vibrationPattern) {
    	setTaskerValue(R.string.config_VibrationPattern,vibrationPattern);
    }
    
    /**
     * A manual light mode takes priority. The lookup is called with the entries and values arrays
     * swapped, so manual text that matches a display entry is converted to its stored value. When
     * no manual mode is set, or the lookup gives null, the light mode chosen from the list is
     * used.
     */
    public String getLightMode() {
    	String lightModeManual = getLightModeManual();
    	String lightModeValue = null;
    	if (lightModeManual!=null)
    		lightModeValue = getEntryFromListValue(R.array.config_LightMode_entries, R.array.config_LightMode_values, lightModeManual);
    	return lightModeValue!=null?lightModeValue:getTaskerValue(R.string.config_LightMode);
    }
    
    public void setLightMode(String lightMode) {
    	setTaskerValue(R.string.config_LightMode,lightMode);
    }
    
    /**
     * Maps the resolved mode, manual override included, back to its display label for the blurb.
     */
    public String getLightModeEntry() {
    	return getEntryFromListValue(R.array.config_LightMode_values, R.array.config_LightMode_entries, getLightMode());
    }
    
	@Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigControlApp.class;
	}
	
	@Override
	public void fire(final Action<ActionFireResult> callback) {
		// In send-last mode the saved screen is loaded and its dontSet flag is cleared, so
		// re-firing it really sends. It then reports through the same callback, and this object's
		// own settings are not used.
		if (getSendLast()) {
			IntentControlBase lastSavedIntent = UtilAutoPebble.getLastScreenIntent(context, this);
			if (lastSavedIntent!=null) {
				lastSavedIntent.setDontSet(false);
				lastSavedIntent.fire(callback);
			} else {
				// Fails with code "nolast" when no screen has been saved yet.
				callback.run(new ActionFireResult(false, "nolast", "No Last screen to send"));
			}
		}
		else if (!isNull()){
			// The one-shot set-list intent is recorded before sending. The last screen is saved
			// only inside this branch, so saveScreen does nothing unless shouldSetOneShot returns
			// true.
			if (shouldSetOneShot()) {
				UtilAutoPebble.setOneShotSetListIntent(context, this);
				if (getSaveScreen())
					UtilAutoPebble.setLastScreenIntent(context, this);
			}
			// With dontSet on, the screen is only recorded above and success is reported at once.
			// Otherwise success is reported only after the sender finishes, with onSent running
			// first.
			if (!getDontSet()) {
				PebbleCommandSender pebbleCommandSender = getPebbleCommandSender();
				pebbleCommandSender.send(new Runnable() {
					@Override
					public void run() {
						onSent();
						callback.run(new ActionFireResult(true));
					}
				});
			} else
				callback.run(new ActionFireResult(true));
		} else {
			callback.run(new ActionFireResult(false,"null", "Can't send: is null"));
		}	
	}

    /**
     * Decides whether fire records this intent as the one-shot set-list intent, which also
     * controls whether saveScreen can take effect.
     */
    protected abstract boolean shouldSetOneShot();

	/**
	 * Runs after the sender completes and before the success callback.
	 */
	protected abstract void onSent();

	/**
	 * When true, fire sends nothing and reports failure.
	 */
	public abstract boolean isNull();

	/**
	 * Called once in each fire that actually sends.
	 */
	public abstract PebbleCommandSender getPebbleCommandSender();

	@Override
	public Class<?> getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoPebble.class;
	}
	
	/**
	 * Package-visible flag that fillLocalVarsAndValues reads; nothing in this class assigns it.
	 */
	boolean isWatchConnected;	
	
	@Override
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {	
		super.fillLocalVarsAndValues(varsAndValues);
		// The apconnected variable is added only when the flag is true; when it is false the
		// variable is left out rather than set to 0.
		if (isWatchConnected) varsAndValues.put("apconnected", "1");
	};

}
