/*
 * Collects the phone-side helpers: numeric message keys, the license and trial check, categorized
 * log entries, starting and closing the watch app, and screen intents and settings saved in screen
 * preferences. Intents are saved as URI strings under a key taken from the intent's id or class
 * name. They are read back through IntentTaskerActionPluginFactoryAutoPebble.getFromPref with that
 * same key, so writer and reader must agree on the intent. The maximum message size is cached in a
 * static field after its first read or write.
 */
package com.fenvolia.autopebble.util;

import android.content.Context;

import com.getpebble.android.kit.PebbleKit;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentControlBase;
import com.fenvolia.autopebble.intent.IntentTaskerActionPluginFactoryAutoPebble;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.billing.Util;
import com.fenvolia.log.ActivityLogTabs;

import java.util.HashMap;
import java.util.UUID;

public class UtilAutoPebble {

	public static final int BACK_ACTION = 10024;
	public static final int GO_BACK_ON_MULTI_BACK_ACTION = 10027;
	public static final int GO_BACK_ON_BACK_ACTION = 10026;
	public static final int MULTI_BACK_ACTION = 10025;
	public static final String AUTOPEBBLE_PACKAGE = "com.fenvolia.autopebble.unlock";
	public static final String AUTOPEBBLE_PREFIX = "ap";
	public static final int TRIAL_DAYS = 7;
	
	/**
	 * Across this class, together with the four back-action values above, each number from 10000
	 * to 10034 is used exactly once.
	 */
	public static final int PEBBLE_SCREEN_ID = 10018;
	public static final int PEBBLE_WATCH_APP_VERSION = 10010;
	public static final int PEBBLE_START_LONG_COMMAND = 10003;
	public static final int PEBBLE_GET_LAST_LIST_COMMAND = 10002;
	public static final int PEBBLE_PHONE_COMMAND = 10000;
	public static final int PEBBLE_COMMAND_PREFIX = 10004;	
	/**
	 * These three bases, 1000, 2000 and 3000, lie below the 9999 size key and the 10000 range.
	 */
	public static final int PEBBLE_COMMAND_FIRST_ACTION = 1000;
	public static final int PEBBLE_COMMAND_FIRST_LONG_CLICK_ACTION = 2000;
	public static final int PEBBLE_COMMAND_FIRST_CELL_SIZE_ACTION = 3000;
	public static final int PEBBLE_COMMAND_BATTERY_PREFIX = 10030;
	public static final int PEBBLE_NO_PREFIX_IF_COMMAND = 10022;
	public static final int PEBBLE_SIGNAL_APP_START_COMMAND = 10005;
	public static final int PEBBLE_LONG_COMMAND_PREFIX = 10006;
	public static final int PEBBLE_COMMAND_HEADER = 10001;
	public static final int PEBBLE_COMMAND_TAP = 10013;
	public static final int PEBBLE_COMMAND_END = 10014;
	
	public static final int PEBBLE_COMMAND_CLEAR_HISTORY = 10015; 
	public static final int PEBBLE_LIGHT_MODE = 10016;
	public static final int PEBBLE_LAST_LINE_DEFAULT = 10017;
	public static final int PEBBLE_SCREEN_DO_NOT_DISTURB = 10019;
	public static final int PEBBLE_SCREEN_TITLE_FONT = 10020;
	public static final int PEBBLE_SCREEN_TEXT_FONT = 10021;
	
	public static final int PEBBLE_SET_VIBRATION_ON_CLICK = 10023;
	

	public static final int PEBBLE_TURN_ON_LIGHT = 10007;
	public static final int PEBBLE_TURN_OFF_LIGHT = 10008;	
	public static final int PEBBLE_TURN_ON_LIGHT_SHORT = 10009;

	public static final int PEBBLE_VIBRATION_PATTERN = 10012;

	public static final int PEBBLE_SCREEN_TYPE = 10011;
	/**
	 * Screen type codes run from 1 to 4, and PEBBLE_SCREEN_SETTINGS continues the same sequence
	 * with 5.
	 */
	public static final int PEBBLE_SCREEN_TYPE_TEXT_SCREEN = 4;
	public static final int PEBBLE_SCREEN_TYPE_QUICK_SCREEN = 3;
	public static final int PEBBLE_SCREEN_TYPE_LIST = 2;
	public static final int PEBBLE_SCREEN_TYPE_INDIVIDUAL = 1;
	public static final int PEBBLE_SCREEN_SETTINGS = 5;

	public static final int PEBBLE_COMMAND_SIZE = 9999;
	public static final int PEBBLE_WINDOW_FULLSCREEN = 10029;
	public static final int PEBBLE_REMOVE_WINDOW = 10028;
	public static final int PEBBLE_KEEP_LIST_POSITION = 10034;
	public static final int PEBBLE_COMMAND_MOTION_Z = 10033;
	public static final int PEBBLE_COMMAND_MOTION_Y = 10032;
	public static final int PEBBLE_COMMAND_MOTION_X = 10031;	

	public static final String PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	public static final String UNLOCK_KEY = "YOUR_UNLOCK_LICENSE_PUBLIC_KEY";
	public static final UUID AUTOPEBBLE_WATCH_APP_UUID = UUID.fromString("1b2d45a5-c00a-4f89-b567-4cf4d2d78b2f");
	
	/**
	 * Static map shared by every caller and passed unchanged on each notifyException call.
	 */
	private static HashMap<Class<?>,String> exceptionClasses=new HashMap<Class<?>, String>();

	/**
	 * Synchronized on the class, so license checks from several threads run one at a time.
	 */
	public static synchronized boolean isLiteNoTrial(Context context) {

		return Util.isLite(context, true, PUBLIC_KEY, AUTOPEBBLE_PACKAGE,
				UNLOCK_KEY);
	}
	
	
    /**
     * True only when the license check reports lite and the seven-day trial has ended, so a user
     * on day 3 of the trial gets false.
     */
    public static boolean isLite(Context context) {
    	return isLiteNoTrial(context) && !Util.isInTrialPeriod(context, TRIAL_DAYS);
    }	

    
	public static void notifyException(Context context, Throwable ex) {
        com.fenvolia.common.Util.notifyExceptionByClass(context, exceptionClasses, ex,R.drawable.ic_launcher,null,"black","AutoPebble");
	}

    /**
     * All public log helpers below route here and differ only in the system flag and the category;
     * system entries are tied to the config_system_logs resource.
     */
    private static void  insertLog(Context context, String log, boolean system,String category)
    {
        ActivityLogTabs.insertLog(context, log, system, R.string.config_system_logs, category);
    }

	public static void insertLogSystem(Context context, String log) {

        insertLog(context,log,true,null);
    }
    public static void insertLogNotification(Context context, String log) {

        insertLog(context,log,false,"Notifications");
    }

    /**
     * Besides logging, shows a long toast of the same text, with config_show_toasts passed along
     * to the toast helper.
     */
    public static void insertLogCommand(Context context, String log) {
        insertLog(context,log,false,"Commands");
        com.fenvolia.common.Util.showToastWithIconLong(context,log,R.drawable.ic_launcher, R.string.config_show_toasts);
    }
    public static void insertLogScreenSetting(Context context, String log) {
        insertLog(context,log,false,"Screen Setting");
    }
	public static void insertLogScreenSettingSystem(Context context, String log) {
		insertLog(context,log,true,"Screen Setting");
	}

    public static void insertLogCommandSystem(Context context, String log) {
        insertLog(context,log,true,"Commands");
    }

	/**
	 * Start and close use the same fixed UUID, so they always address the same watch app.
	 */
	public static void startWatchApp(Context context) {
		PebbleKit.startAppOnPebble(context, UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID);
	}
	
	public static void closeWatchApp(Context context) {
		PebbleKit.closeAppOnPebble(context, UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID);

	}

	private static final String LASTLIST = "LASTLIST";
	
    /**
     * A null intent stores a null value. The key comes from getIntentIdForSave, the same key
     * getLastScreenIntent reads.
     */
    public static void setLastScreenIntent(Context context, IntentControlBase intent) {
    	String intentString;
		if (intent==null) {
			intentString=null;
		} else {
			intentString=intent.toUri();
		}
		String id=getIntentIdForSave(intent);
		Preferences.setScreenPreference(context, id, intentString);    		    	    	
    }
    


	/**
	 * Falls back to the class name when getID returns null, so intents of one class that lack an
	 * id share a single slot.
	 */
	public static String getIntentIdForSave(IntentControlBase intent) {
		String id=intent.getID();
		if (id==null) {
			id=intent.getClass().getName();
		}
		return id;
	}
	
    /**
     * The argument only supplies the key; the saved URI is rebuilt by the factory and cast to
     * IntentControlBase.
     */
    public static IntentControlBase getLastScreenIntent(Context context,IntentControlBase intentBase) {
    	String id=getIntentIdForSave(intentBase);
    	return (IntentControlBase) (new IntentTaskerActionPluginFactoryAutoPebble(context)).getFromPref(id);    	
    }
	
	private static final String ONESHOT = "ONESHOT";
	
    /**
     * Uses the fixed ONESHOT key instead of a per-intent id, so only one one-shot list is kept at
     * a time; storing null clears it.
     */
    public static void setOneShotSetListIntent(Context context, IntentControlBase intent) {
    	String intentString;
		if (intent==null) {
			intentString=null;
		} else {
			intentString=intent.toUri();
		}
    	Preferences.setScreenPreference(context, ONESHOT, intentString);
    }
    
    
    /**
     * True only when an intent exists and its isNull reports false.
     */
    public static boolean isThereOneShotList(IntentControlBase intent) {
		return intent!=null && !intent.isNull();
	}
    
    /**
     * Reads the preference through the factory on every call, with no caching.
     */
    public static boolean isThereOneShotList(Context context) {
    	return isThereOneShotList(getOneShotSetListIntent(context));
    }

    public static IntentControlBase getOneShotSetListIntent(Context context) {
		return (IntentControlBase) (new IntentTaskerActionPluginFactoryAutoPebble(context)).getFromPref(ONESHOT);

    }
    
	private static final String MAX_MESSAGE_LENGTH = "MAX_MESSAGE_LENGTH";
    /**
     * Null until the first get or set, after which it holds the value in memory.
     */
    private static Long maxSize=null;
    
    /**
     * Writes the preference and the cache together so the next getMaxMessageSize returns the new
     * value without reading preferences.
     */
    public static void setMaxMessageSize(Context context, Long size) {
    	Preferences.setScreenPreference(context, MAX_MESSAGE_LENGTH, size.longValue());
    	maxSize=size;
    }
    
    /**
     * Only the first call reads preferences, defaulting to 64; later calls return the cached value
     * even if the stored preference changed by another path.
     */
    public static Long getMaxMessageSize(Context context) {
    	if (maxSize==null)
    		maxSize=Preferences.getScreenPreferenceLong(context, MAX_MESSAGE_LENGTH, 64L);
    	
    	return maxSize;
    }
  //Commands
  	public static void setAppCommand(Context context, int commandId,
  			String packageName) {

  		Preferences.setScreenPreference(context,
  				getAppCommandPrefKey(context, commandId), packageName);
  	}

  	public static String getAppCommand(Context context, int commandId) {
  		return Preferences.getScreenPreference(context,
  				getAppCommandPrefKey(context, commandId));
  	}

  	/**
  	 * The key is built from the resource's text, so if the string reads "Home" the key is "command
  	 * Home", and changing that text changes the key.
  	 */
  	public static String getAppCommandPrefKey(Context context, int commandId) {
  		return "command " + context.getString(commandId);
  	}
    /**
     * Counts bytes in the platform default charset, not characters: "abc" gives 3, while a
     * character encoded with several bytes counts for more than one.
     */
    public static int getStringSize(String string) {
		return string.getBytes().length;
	}
}
