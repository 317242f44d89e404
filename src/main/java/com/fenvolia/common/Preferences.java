package com.fenvolia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Access to the "screen" preferences: the default SharedPreferences, the store the
 * PreferenceActivity screens write to (String for List/EditText preferences, boolean for
 * CheckBox, string set for MultiSelectList) and the app's own settings. Overloads taking an int
 * use context.getString(resId) as key. Setting a null String, set or array removes the key.
 */
public class Preferences {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getKey(Context context, int keyResId) {
        return context.getString(keyResId);
    }

    public static String getScreenPreference(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static String getScreenPreference(Context context, int keyResId) {
        return getScreenPreference(context, getKey(context, keyResId));
    }

    /**
     * False when the key is missing.
     */
    public static boolean getScreenPreferenceBoolean(Context context, String key) {
        return getScreenPreferenceBoolean(context, key, false);
    }

    public static boolean getScreenPreferenceBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    /**
     * False when the key is missing.
     */
    public static boolean getScreenPreferenceBoolean(Context context, int keyResId) {
        return getScreenPreferenceBoolean(context, getKey(context, keyResId), false);
    }

    public static boolean getScreenPreferenceBoolean(Context context, int keyResId, boolean defaultValue) {
        return getScreenPreferenceBoolean(context, getKey(context, keyResId), defaultValue);
    }

    public static Long getScreenPreferenceLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static Set<String> getScreenPreferenceSet(Context context, String key, Set<String> defaultValue) {
        return getPrefs(context).getStringSet(key, defaultValue);
    }

    /**
     * Values stored by setScreenPreference(Context, String, String[]); never null (empty when the
     * key is missing).
     */
    public static String[] getScreenPreferenceStringArray(Context context, String key) {
        Set<String> values = getPrefs(context).getStringSet(key, null);
        if (values == null)
            return new String[0];
        return values.toArray(new String[values.size()]);
    }

    public static void setScreenPreference(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setScreenPreference(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setScreenPreference(Context context, int keyResId, boolean value) {
        setScreenPreference(context, getKey(context, keyResId), value);
    }

    public static void setScreenPreference(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void setScreenPreference(Context context, String key, Set<String> values) {
        getPrefs(context).edit().putStringSet(key, values).apply();
    }

    /**
     * Stored as a string set (the type a MultiSelectListPreference uses), so order and repeated
     * values are not kept.
     */
    public static void setScreenPreference(Context context, String key, String[] values) {
        setScreenPreference(context, key, values == null ? null : new LinkedHashSet<String>(Arrays.asList(values)));
    }

    /**
     * Stores the current time (ms since epoch) under key, for hasPassedDays / hasPassedSeconds.
     */
    public static void setScreenPreferenceNow(Context context, String key) {
        setScreenPreference(context, key, System.currentTimeMillis());
    }

    /**
     * True when at least the given days have passed since the time stored under timeKey;
     * valueIfMissing when no time is stored.
     */
    public static boolean hasPassedDays(Context context, String timeKey, int days, boolean valueIfMissing) {
        return hasPassedMilliseconds(context, timeKey, days * 86400000L, valueIfMissing);
    }

    /**
     * True when at least the given seconds have passed since the time stored under timeKey, or
     * when no time is stored.
     */
    public static boolean hasPassedSeconds(Context context, String timeKey, int seconds) {
        return hasPassedMilliseconds(context, timeKey, seconds * 1000L, true);
    }

    private static boolean hasPassedMilliseconds(Context context, String timeKey, long milliseconds, boolean valueIfMissing) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(timeKey))
            return valueIfMissing;
        return System.currentTimeMillis() - prefs.getLong(timeKey, 0) >= milliseconds;
    }
}
