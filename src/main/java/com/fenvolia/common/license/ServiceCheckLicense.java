/*
 * Runs a license check between two installed apps through service start intents and caches each
 * answer in screen preferences keyed by package name. A requesting app calls checkLicences, which,
 * when no licensed result is cached or Preferences.hasPassedDays reports 7 days since the last
 * one, starts this same class inside the target package with the requester's package name and a
 * public key. That instance runs License.check and starts this class back in the requester with
 * IS_LICENSED or IS_NOT_LICENSED carrying its own package name. The requester's onStart then
 * stores the answer through setLicensed.
 */
package com.fenvolia.common.license;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.log.ActivityLogTabs;

public class ServiceCheckLicense extends Service {

	private static final String LICENSE = "License";
	/**
	 * Preference key holding when isLiteWithUnlocker last computed its answer; LITE_CACHED holds
	 * that answer.
	 */
	private static final String LITE_CHECKING_BABY = "liteCheckingBaby";
	private static final String LITE_CACHED = "liteCached";
	/**
	 * Equals this class's own name, so a reply reaches this same service class in the requesting
	 * package.
	 */
	public static final String CALLBACK_SERVICE_CLASS = "com.fenvolia.common.license.ServiceCheckLicense";
	public static final int LITE_VERSION_NOTIFICATION_ID = 12321;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public static final String CALLBACK_SERVICE_PACKAGE = "callbackservice";
	public static final String IS_LICENSED = "islicensed";
	public static final String IS_NOT_LICENSED = "isnotlicensed";
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Request branch: both extras are needed, and it runs in the app whose license is checked.
		if (intent.hasExtra(CALLBACK_SERVICE_PACKAGE)&&intent.hasExtra(LICENSED_APP_PUBLIC_KEY))
		{
			Log.v("License", "Received request from lite app");
			String publicKey = intent.getStringExtra(LICENSED_APP_PUBLIC_KEY);
			License license = new License(this, publicKey);
			final String serviceToCallForResult = intent.getStringExtra(CALLBACK_SERVICE_PACKAGE);
			// The first runnable reports licensed and the second not licensed; each names this
			// app's package, which the requester uses as its preference key.
			license.check(new Runnable() {
				
				@Override
				public void run() {
					Intent intentCallback = new Intent();
					intentCallback.setClassName(serviceToCallForResult, CALLBACK_SERVICE_CLASS);
					intentCallback.putExtra(IS_LICENSED, getPackageName());
					startService(intentCallback);
					
				}
			}, new Runnable() {
				
				@Override
				public void run() {
					Intent intentCallback = new Intent();
					intentCallback.setClassName(serviceToCallForResult, CALLBACK_SERVICE_CLASS);
					intentCallback.putExtra(IS_NOT_LICENSED, getPackageName());
					startService(intentCallback);
					
				}
			}, 3);
			
		}
		if (intent.hasExtra(IS_LICENSED))
		{
			ActivityLogTabs.insertLicenseLog(this, "Received response from full version app: licensed");
			// Checked before the write below, so the broadcast and the notification cancel happen
			// only when the stored flag was false or unset.
			if (!isLicensedDefaultFalse(this, intent.getStringExtra(IS_LICENSED)))
			{
				broadcastFullUnlocked(this);
				Util.cancelNotification(this, LITE_VERSION_NOTIFICATION_ID);
			}
			// When true, setLicensed also stamps the time that checkLicences uses for its 7-day
			// recheck.
			setLicensed(this, intent.getStringExtra(IS_LICENSED), true);;
		}
		if (intent.hasExtra(IS_NOT_LICENSED))
		{
			ActivityLogTabs.insertLicenseLog(this, "Received response from full version app: not licensed");
			setLicensed(this, intent.getStringExtra(IS_NOT_LICENSED), false);;
		}
		// Each start is handled once; replies from the other app arrive as new starts.
		stopSelf();
	}
	
	/**
	 * Sends a local broadcast with no extras and a system-wide one carrying this package name,
	 * both with action IS_LICENSED.
	 */
	public static void broadcastFullUnlocked(Context context)
	{
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IS_LICENSED));
		Intent intentIsLicensed = new Intent(IS_LICENSED);
		intentIsLicensed.putExtra(IS_LICENSED, context.getPackageName());
		context.sendBroadcast(intentIsLicensed);
	}
	
	private static void setLicensed(Context context, String packageName, boolean value)
	{
		Preferences.setScreenPreference(context, getLicensedPref(packageName), value);
		if (value)
			Preferences.setScreenPreferenceNow(context, getLicensedTimePref(packageName));
	}
	
	/**
	 * The three readers differ only in the value returned when nothing is stored yet.
	 */
	public static boolean isLicensedDefaultFalse(Context context, String packageName)
	{
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), false);
	}
	public static boolean isLicensedDefaultTrue(Context context, String packageName)
	{
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), true);
	}
	public static boolean isLicensed(Context context, String packageName, boolean defaultValue)
	{
		return Preferences.getScreenPreferenceBoolean(context, getLicensedPref(packageName), defaultValue);
	}
	
	public static final String LICENSED_APP_PUBLIC_KEY = "blaslsi";
	public static final String LICENSE_TIME = "licenseTime";
	public static void checkLicences(Context context, String packageName, String licensedAppPublicKey)
	{
		boolean isLicensedCached = isLicensedDefaultFalse(context, packageName);
		boolean shouldCheckLicence = Preferences.hasPassedDays(context, getLicensedTimePref(packageName), 7, false); 
		// Example: licensed and stamped 3 days ago means no check at all.
		if (!isLicensedCached || shouldCheckLicence) {
			// A missing target package clears the cached flag.
			if (!doesPackageExists(context, packageName)) {
				ActivityLogTabs.insertLicenseLog(context, packageName + " not present to check license");
				setLicensed(context, packageName, false);
				return;
			}
			boolean isThereInternet = Util.isThereInternetConnection(context);
			// With no connection nothing is written, so the cached value stays.
			if (isThereInternet) {
				Intent intentCheckLicense = new Intent();
				intentCheckLicense.setClassName(packageName, ServiceCheckLicense.class.getName());
				intentCheckLicense.putExtra(ServiceCheckLicense.CALLBACK_SERVICE_PACKAGE, context.getPackageName());
				intentCheckLicense.putExtra(ServiceCheckLicense.LICENSED_APP_PUBLIC_KEY, licensedAppPublicKey);
				try
				{
					context.startService(intentCheckLicense);
					ActivityLogTabs.insertLicenseLog(context, "Started License Checking service");
				}
				catch (SecurityException ex)
				{
					String errorMessage = "Cant' verify license: " + ex.toString();
					ActivityLogTabs.insertLog(context, errorMessage, LICENSE);
					Log.v(LICENSE, errorMessage);
				}
			}
			else
				ActivityLogTabs.insertLicenseLog(context, "Can't check license for " + packageName + ": no internet connection.");
		}
	}
	
	/**
	 * A NameNotFoundException from getPackageInfo means the package is not installed.
	 */
	public static boolean doesPackageExists(Context context, String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}
	
	private static String getLicensedPref(String packageName) {
		return "islicensed" + packageName;
	}
	
	private static String getLicensedTimePref(String packageName) {
		return LICENSE_TIME + packageName;
	}
	
	/**
	 * Synchronized so concurrent callers share one cached value; within 3 seconds of the last
	 * computation the stored answer is returned.
	 */
	public static synchronized boolean isLiteWithUnlocker(Context context, String unlockerPackageName, String unlockerPublicKey)
	{
		if (!Preferences.hasPassedSeconds(context, LITE_CHECKING_BABY, 3))
			return Preferences.getScreenPreferenceBoolean(context, LITE_CACHED);
		// Lite means the unlocker app is not licensed, so the result inverts otherAppLicensed.
		boolean isLite = Util.otherAppLicensed(context, unlockerPackageName, false, unlockerPublicKey) == true ? false : true; 
		Preferences.setScreenPreference(context, LITE_CACHED, isLite);
		Preferences.setScreenPreferenceNow(context, LITE_CHECKING_BABY);
		return isLite;
	}
	
}
