/*
 * Abstract preference screen that edits one Tasker plugin configuration and returns it as the
 * activity result. onCreate loads the preference layout, caches a typed intent wrapper built from
 * the launching intent, and copies each of its values into the matching preference widget and into
 * the screen-preference store. When the user presses back, finishWithTaskerIntent reads the store
 * back into a fresh wrapper, adds the list of variables the plugin can output, and checks it with
 * isResultValid before returning it. Both directions go through doForAllPrefs and doForPref, which
 * walk the intent's key list and hand each preference to a DoDependingOnPrefType callback chosen
 * by its exact class. Subclasses supply the layout, the wrapper factories and validation, and can
 * override the hooks that return defaults here.
 */
package com.fenvolia.common.tasker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.appupdates.AppUpdates;
import com.fenvolia.common.Ads;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.MultipleOnPreferenceClickListener;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.collections.CollectionUtils.IFunc;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.dialogs.DialogAds;
import com.fenvolia.common.dialogs.DialogChooseString;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.Api;
import com.fenvolia.systemicons.SystemIconPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic over the plugin intent type, so every read and write of plugin values goes through the
 * subclass's own wrapper class.
 */
public abstract class PreferenceActivitySingle<TIntent extends IntentTaskerPlugin> extends
		PreferenceActivity {
	private static final String MULTI_SELECT_SEPARATOR = "|";
	protected static final int EMPTY_RES = -1;	
	/**
	 * HTML description given to the err and errmsg variables that getSupportedVariables adds for
	 * action plugins.
	 */
	public static final String HTML_LABEL_ERROR = "Only available if you select <b>Continue Task After Error</b> and the action ends in error";
	/**
	 * Visitor with one callback per supported preference type; doForPref picks the callback from
	 * the preference's runtime class, so a single loop can load, save or reset every preference.
	 */
	protected interface DoDependingOnPrefType<TIntent extends IntentTaskerPlugin>
	{
			public void doForListPreference(TIntent intent,String key,ListPreference pref);
			public void doForEditTextPreference(TIntent intent,String key,EditTextPreference pref);
			public void doForCheckBoxPreference(TIntent intent,String key,CheckBoxPreference pref);
			public void doForRingtonePreference(TIntent intent,String key,RingtonePreference pref);
			public void doForSystemIconPreference(TIntent intent,String key,Preference pref);
			public void doForMultiSelectListPreference(TIntent intent,String key,MultiSelectListPreference pref);
	}
	/**
	 * Same as setMultiListApps, with a fixed summary about choosing which apps' notifications to
	 * intercept.
	 */
	public static void setMultiListAppsNotifications(Context c, final MultiSelectListPreference listPreference) {
		setMultiListApps(c, listPreference, "Choose which apps' notifications you want to intercept.");
	}

	/**
	 * Fills the list once the installed apps have been loaded through the callback: labels are app
	 * names and stored values are package names. The preference is enabled and its summary changed
	 * only when at least one app comes back; otherwise it keeps its current state.
	 */
	public static void setMultiListApps(Context c, final MultiSelectListPreference listPreference, final String textAfterLoad) {
		Util.getInstalledApps(c, new Action<InstalledApps>() {
			@Override
			public void run(InstalledApps apps) {
				if (apps != null && apps.size() > 0) {
					listPreference.setEnabled(true);
					listPreference.setSummary(textAfterLoad);
					setListPreferenceValues(listPreference, apps, new IFunc<InstalledApp,String>(){
						@Override
						public String run(InstalledApp app) {
							return app.getName();
						}}, new IFunc<InstalledApp,String>(){
							@Override
							public String run(InstalledApp app) {
								return app.getPck();
							}});
				}
			}
		}, true);
	}
	
	/**
	 * Created at the end of onCreate and paused and resumed with the activity.
	 */
	private Ads ads;

	/**
	 * Used with matches(), so the whole name must be lowercase a to z: "abc" passes, while
	 * "my_var" and "Abc" fail.
	 */
	private static Pattern patternVar = Pattern.compile("[a-z]+");

	/**
	 * Set to this in onCreate; the anonymous callbacks below use it as their Context.
	 */
	protected PreferenceActivitySingle<TIntent> context;

	protected abstract int getLayoutId();

	/**
	 * Lazily created wrapper shared by both getTaskerIntent overloads; whichever overload runs
	 * first decides whether it is built from the launching intent or empty.
	 */
	private TIntent taskerIntent;

	/**
	 * Variable names offered by the tag button in edit-text dialogs, taken from the launching
	 * intent's extras in onCreate.
	 */
	private ArrayList<String> taskerVars;

	protected abstract void notifyException(final Throwable ex);

	protected boolean shouldShowAds() {
		return false;
	}
	
	protected boolean shouldShowAdsAdmob()
	{
		return shouldShowAds();
	}
	
	protected boolean shouldCloseAfterAds() {
		return false;
	}
	
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return true;
	}
	
	protected void doAfterClosingAds() {
		
	}

	protected DialogAds dialogAds;
	/**
	 * Once the ads dialog is closed, doAfterClosingAds always runs first; the activity then closes
	 * only if shouldCloseAfterAds is true, either returning the plugin result or just finishing.
	 */
	protected void showAds() {
		dialogAds = DialogAds.show(this, shouldShowAds(), new Runnable() {
			
			@Override
			public void run() {
				doAfterClosingAds();
				if (shouldCloseAfterAds()) {
					if (shouldFinishWithTaskerIntentAfterAds())
						finishWithTaskerIntent();
					else
						finish();
				}
			}
		});
	}
	
	protected void unlockAchievement(int achievementId) {
		UtilAchievements.unlockAchievementAsync(context, achievementId);
	}

	/**
	 * Disables the preference before the asynchronous load so it cannot be opened while empty; if
	 * no apps come back it stays disabled.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setAppsMultiListPreference(final MultiSelectListPreference appsPref) {
		appsPref.setEnabled(false);
		Util.getInstalledApps(context, new Action<InstalledApps>() {
			@Override
			public void run(InstalledApps apps) {
				if (apps != null && apps.size() > 0) {
					appsPref.setEnabled(true);
					appsPref.setSummary("Choose which apps' notifications you want to intercept.");
					setListPreferenceValues(appsPref, apps, new IFunc<InstalledApp,String>(){
						@Override
						public String run(InstalledApp app) {
							return app.getName();
						}}, new IFunc<InstalledApp,String>(){
							@Override
							public String run(InstalledApp app) {
								return app.getPck();
							}});
				}
			}
		}, true);
	}
	
	/**
	 * Uses each item's name as the visible label and its id as the stored value.
	 */
	protected <TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> void setListPreferenceValues(ListPreference listPreference,TArrayList array){
		setListPreferenceValues(listPreference, array, new IFunc<TItem,String>(){
			@Override
			public String run(TItem item) {
				return item.getName();
			}}, new IFunc<TItem,String>(){
				@Override
				public String run(TItem item) {
					return item.getId();
				}});		
	}
	
	/**
	 * Labels show each variable's label and the stored values are variable names, so the selected
	 * values are names.
	 */
	protected void setListPreferenceValuesFromTaskerVariables(MultiSelectListPreference listPreference, ArrayList<TaskerVariableClass> taskerVariables){
		setListPreferenceValues(listPreference, taskerVariables, new IFunc<TaskerVariableClass,String>(){
			@Override
			public String run(TaskerVariableClass taskerVariable) {
				return taskerVariable.getLabel();
			}}, new IFunc<TaskerVariableClass,String>(){
				@Override
				public String run(TaskerVariableClass taskerVariable) {
					return taskerVariable.getName();
				}});		
	}
	
	public static <T,TList extends ArrayList<T>> void setListPreferenceValues(ListPreference listPreference,TList inputs,IFunc<T,String> getNameFunc,IFunc<T,String> getIdFunc){
		setListPreferenceValues(listPreference, inputs, getNameFunc, getIdFunc, null);
	}
	
	public static <T> void setListPreferenceValues(ListPreference listPreference,T[] inputs,IFunc<T,String> getNameFunc,IFunc<T,String> getIdFunc){
		setListPreferenceValues(listPreference, Arrays.asList(inputs), getNameFunc, getIdFunc, null);
	}
	
	/**
	 * Entries and entry values are parallel arrays in input order. When textNonSelection is given,
	 * it is put at index 0 with an empty-string value, so for inputs A and B the labels become
	 * [none, A, B] and the values ["", idA, idB]. A null preference is ignored.
	 */
	public static <T,TList extends List<T>> void setListPreferenceValues(ListPreference listPreference,TList inputs,IFunc<T,String> getNameFunc,IFunc<T,String> getIdFunc, String textNonSelection){
		if (listPreference != null) {
			List<String> names = CollectionUtils.select(inputs, getNameFunc);
			List<String> ids = CollectionUtils.select(inputs, getIdFunc);
			if (textNonSelection != null) {
				names.add(0, textNonSelection);
				ids.add(0, "");
			}
			String[] namesArray = new String[names.size()];
			namesArray = names.toArray(namesArray);
			String[] idsArray = new String[ids.size()];
			idsArray = ids.toArray(idsArray);
			listPreference.setEntryValues(idsArray);
			listPreference.setEntries(namesArray);			
		}
	}

	/**
	 * Multi-select version; unlike the single-choice one it never adds a no-selection entry.
	 */
	@SuppressLint("NewApi") public static <T,TList extends List<T>> void setListPreferenceValues(MultiSelectListPreference listPreference,TList inputs,IFunc<T,String> getNameFunc,IFunc<T,String> getIdFunc){
		if (listPreference != null) {
			List<String> names = CollectionUtils.select(inputs, getNameFunc);
			List<String> ids = CollectionUtils.select(inputs, getIdFunc);
			String[] namesArray = new String[names.size()];
			namesArray = names.toArray(namesArray);
			String[] idsArray = new String[ids.size()];
			idsArray = ids.toArray(idsArray);
			listPreference.setEntryValues(idsArray);
			listPreference.setEntries(namesArray);			
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below depend on their order: the wrapper must be cached before the
		// fields-to-get list and the preference values are filled, and ads must exist before
		// onResume calls ads.resume().
		super.onCreate(savedInstanceState);
		context = this;
		
		// Uncaught exceptions are passed to the subclass's notifyException.
		Util.setUncaughtExceptionHandler(new Action<Throwable>(){

			@Override
			public void run(Throwable ex) {
				notifyException(ex);
			}
			
		});

		addPreferencesFromResource(getLayoutId());
		showAds();
		AppUpdates.showAppUpdates(context);
		
		// Copied into a mutable list so the tag chooser can take it as an ArrayList.
		taskerVars = new ArrayList<String>();
		for (String tag:getRelevantVariableListToShowInTag()) {
			taskerVars.add(tag);
		}
		
		// The default hook caches the wrapper from the launching intent, which setFieldsToGetPref
		// then passes to fillManualVarNames.
		doBeforeSettingPrefValues();
		
		// MultiSelectListPreference needs API 11, so the fields-to-get list is only set up from
		// Honeycomb on; on older devices fieldstogetPref stays null and no field filter is
		// applied.
		if (Api.isMin(11)) {
			fieldstogetPref  = (MultiSelectListPreference) findPreference(getString(R.string.config_FieldsToGet));
			if (fieldstogetPref != null) {
				setFieldsToGetPref(fieldstogetPref,getVarNamePrefix(),getLastUpdateClass());
			}
		}
		
		Intent i = this.getIntent();
		TIntent taskerIntent = getTaskerIntent(i);
		// Copies the incoming values into the widgets and the screen-preference store, which is
		// where getTaskerIntentFromValues later reads them from.
		fillPrefsFromIntent(taskerIntent);
		ads = new Ads(this, shouldShowAdsAdmob(), false);
		doAfterOnCreated();

	}

	protected void setFieldsToGetPref(int prefName,String varNamePrefix,Class<?> lastUpdateClass) {
		setFieldsToGetPref((MultiSelectListPreference) findPreference(getString(prefName)), varNamePrefix, lastUpdateClass);
	}
	/**
	 * Stays null when the layout has no fields-to-get preference; getOnlyAddTheseTaskerVariables
	 * then returns null.
	 */
	MultiSelectListPreference fieldstogetPref;

	/**
	 * The list offers the variables found on lastUpdateClass under the given prefix, plus any the
	 * subclass adds in fillManualVarNames.
	 */
	protected void setFieldsToGetPref(MultiSelectListPreference fieldsToGetPref,String varNamePrefix,Class<?> lastUpdateClass) {
		ArrayList<TaskerVariableClass> taskerVariables = BroadcastReceiverQuery.getTaskerVariableClassesFromClass(this,varNamePrefix, lastUpdateClass,true);
		fillManualVarNames(taskerIntent,taskerVariables);
		setListPreferenceValuesFromTaskerVariables(fieldsToGetPref, taskerVariables);
	}

	public String[] getRelevantVariableListToShowInTag() {
		return TaskerPlugin.getRelevantVariableList(getIntent().getExtras());
	}

	/**
	 * Runs on the cached wrapper, not a fresh one, so each value read from the launching intent is
	 * also written back onto that wrapper, shown in the widget and saved to the screen store.
	 */
	public void fillPrefsFromIntent(final Intent i) {
		
		PreferenceActivitySingle.this.doForAllPrefs(false, new DoDependingOnPrefType<TIntent>(){

			@Override
			public void doForListPreference(TIntent taskerIntent,
					String key, ListPreference pref) {
				String valueTasker = IntentTaskerActionPlugin.getTaskerValue(context, i, key);
				taskerIntent.setTaskerValue(key, valueTasker);
				pref.setValue(valueTasker);
				Preferences.setScreenPreference(context, key, valueTasker);
			}

			@SuppressLint("NewApi") @Override
			public void doForEditTextPreference(TIntent taskerIntent,
					String key, EditTextPreference pref) {
				String valueTasker = IntentTaskerActionPlugin.getTaskerValue(context, i, key);
				taskerIntent.setTaskerValue(key, valueTasker);
				Preferences.setScreenPreference(context, key, valueTasker);
				pref.setText(valueTasker);
				// Every edit-text preference gets a click listener that adds the variable tag
				// button to its dialog.
				addTagIconToPreferenceDialog(pref);

			}

			@Override
			public void doForCheckBoxPreference(TIntent taskerIntent,
					String key, CheckBoxPreference pref) {
				// A key missing from the intent defaults to unchecked.
				Boolean is = taskerIntent.getTaskerValue(i,key,false);	         		
				taskerIntent.setTaskerValue(key,is.booleanValue());
				pref.setChecked(is);
				Preferences.setScreenPreference(context, key, is.booleanValue());         		
			}


			// Ringtone and system-icon preferences get no widget update here; their values are
			// only copied to the wrapper and the store.
			@Override
			public void doForRingtonePreference(TIntent taskerIntent,
					String key, RingtonePreference pref) {
				String valueTasker = IntentTaskerActionPlugin.getTaskerValue(context, i, key);
				taskerIntent.setTaskerValue(key, valueTasker);   
				Preferences.setScreenPreference(context, key, valueTasker);  
			}

			@Override
			public void doForSystemIconPreference(TIntent taskerIntent,
					String key, Preference pref) {
				String valueTasker = IntentTaskerActionPlugin.getTaskerValue(context, i, key);
				taskerIntent.setTaskerValue(key, valueTasker);   
				Preferences.setScreenPreference(context, key, valueTasker);  
			}

			@SuppressLint("NewApi") @Override
			public void doForMultiSelectListPreference(TIntent taskerIntent,
					String key, MultiSelectListPreference pref) {
				// The incoming list becomes a set, so duplicates and order are lost: [a, b, a] is
				// stored as {a, b}.
				ArrayList<String> valueTasker = IntentTaskerActionPlugin.getTaskerValueArrayList(context, i, key);
				HashSet<String> items = new HashSet<String>();
				for (String value:valueTasker) {
					items.add(value);
				}
				pref.setValues(items);
				taskerIntent.setTaskerValue(key, items);   
				Preferences.setScreenPreference(context, key, items); 
			}
		});		
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackActivity(this);
	}

	protected void doAfterOnCreated() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		ads.resume();

	}

	@Override
	protected void onPause() {
		ads.pause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return finishWithTaskerIntent();
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true in every case so the back key is always consumed. A valid result is returned
	 * with RESULT_OK; an invalid one shows a confirmation, and choosing to exit returns
	 * RESULT_CANCELED, while declining keeps the screen open.
	 */
	public boolean finishWithTaskerIntent() {
		TIntent i = getTaskerIntentFromValues();
		getTaskerIntent().createPluginInstanceIDIfDoesntExist();
		doBeforeExit(i);
		// Runs after doBeforeExit so the subclass's last changes are part of the blurb.
		i.setExtraStringBlurb();
		if (isResultValid(i)) {
			setResult(RESULT_OK, i);
			finish();
		} else {
			DialogOkCancel.show(context,"Warning","These settings are not valid. If you exit now settings will be lost.\n\nAre you sure you want to exit?",new Runnable(){

				@Override
				public void run() {
					cancelAndFinish();
				}});
		}
		return true;
	}

	protected void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Builds a new wrapper from the screen store rather than from the widgets, then attaches the
	 * variable list the plugin can output; the list is added only when it has at least one entry.
	 */
	protected TIntent getTaskerIntentFromValues() {
		TIntent t = doForAllPrefs(true, new DoDependingOnPrefType<TIntent>(){

			@Override
			public void doForListPreference(TIntent taskerIntent,
					String key, ListPreference pref) {
				String valueScreen = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue(key, valueScreen);
			}

			@Override
			public void doForEditTextPreference(TIntent taskerIntent,
					String key, EditTextPreference pref) {
				String valueScreen = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue(key, valueScreen);
			}

			@Override
			public void doForCheckBoxPreference(TIntent taskerIntent,
					String key, CheckBoxPreference pref) {
				Boolean is = Preferences.getScreenPreferenceBoolean(context, key);
				taskerIntent.setTaskerValue(key, is.booleanValue());
			}

			@Override
			public void doForRingtonePreference(TIntent taskerIntent,
					String key, RingtonePreference pref) {
				String valueScreen = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue(key, valueScreen);
			}

			@Override
			public void doForSystemIconPreference(TIntent taskerIntent,
					String key, Preference pref) {
				String valueScreen = Preferences.getScreenPreference(context, key);
				taskerIntent.setTaskerValue(key, valueScreen);
			}

			@Override
			public void doForMultiSelectListPreference(TIntent taskerIntent,
					String key, MultiSelectListPreference pref) {
				Set<String> items = Preferences.getScreenPreferenceSet(context, key, new HashSet<String>());
				taskerIntent.setTaskerValue(key, items);
			}
		});
		t.setVariablesToReplaceFromKeys();
		ArrayList<String> supportedVariables = getSupportedVariables(t);
		if (supportedVariables.size() > 0) {
			TaskerPlugin.addRelevantVariableList(t, supportedVariables.toArray(new String[supportedVariables.size()]));
		}
		return t;
	}

	protected abstract boolean isResultValid(TIntent i);

	/**
	 * When createFreshIntent is true, a new wrapper is created and only the plugin instance and
	 * type ids are copied from the launching one; otherwise the cached launching wrapper is
	 * changed in place. The keys visited come from the chosen wrapper's key list, and keys with no
	 * preference on screen are skipped.
	 */
	private TIntent doForAllPrefs(boolean createFreshIntent,final DoDependingOnPrefType<TIntent> doer) {
		TIntent intentFromTasker = getTaskerIntent(getIntent());
		TIntent t;
		if (createFreshIntent) {
			t = instantiateTaskerIntent();
			t.setPluginInstanceId(intentFromTasker.getPluginInstanceID());
			t.setPluginTypeId(intentFromTasker.getPluginTypeID());
		} else {
			t = intentFromTasker;
		}
		
		List<String> keyCodeList = t.getKeyCodeList();
		for (String prefKey : keyCodeList) {
			doForPref(doer, t, prefKey);
		}

		// isSynchronous returns NOT_SYNCHRONOUS_TIMEOUT unless overridden; only a larger value
		// asks for a timeout, so a subclass returning 5000 gets requestTimeoutMS(t, 5000).
		int timeoutMs = isSynchronous(t);
		if (timeoutMs>NOT_SYNCHRONOUS_TIMEOUT) {
			TaskerPlugin.Setting.requestTimeoutMS(t, timeoutMs);			
		}		
		return t;
	}
	
	/**
	 * Marker meaning no timeout is requested; any override of isSynchronous that returns a larger
	 * value asks for one.
	 */
	protected final static int NOT_SYNCHRONOUS_TIMEOUT = -1000;

	/**
	 * Matches exact classes with equals, so a subclass of ListPreference or another listed type
	 * reaches no callback. Returns the preference whether handled or not, and null when the key is
	 * not on this screen.
	 */
	@SuppressLint("NewApi")
	protected Preference doForPref(final DoDependingOnPrefType<TIntent> doer, TIntent intentValues, String stringKey) {
		Preference pref = findPreference(stringKey);
		if (pref != null) {
			Class<?> prefClass = pref.getClass();
			if (prefClass.equals(ListPreference.class)) {         		
				ListPreference listPref = ((ListPreference) pref);

				doer.doForListPreference(intentValues, stringKey, listPref);
			} else if (prefClass.equals(EditTextPreference.class)) {  
				EditTextPreference textPref = ((EditTextPreference) pref);
				
				doer.doForEditTextPreference(intentValues, stringKey, textPref);
			} else if (prefClass.equals(CheckBoxPreference.class)) {
				CheckBoxPreference checkPref = ((CheckBoxPreference) pref);
				
				doer.doForCheckBoxPreference(intentValues, stringKey, checkPref);
			} else if (prefClass.equals(RingtonePreference.class)) {
				final RingtonePreference ringtonePref = (RingtonePreference) pref;
				
				doer.doForRingtonePreference(intentValues, stringKey, ringtonePref);
			} else if (prefClass.equals(SystemIconPreference.class)) {
				doer.doForSystemIconPreference(intentValues, stringKey, pref);
			} else if (Api.isMin(Build.VERSION_CODES.HONEYCOMB)) {
				if(prefClass.equals(MultiSelectListPreference.class)){  
					final MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) pref;
					
					doer.doForMultiSelectListPreference(intentValues, stringKey,multiSelectPref);
				}
			}
		}
		return pref;
	}
	
	protected String getStringSpecific(int key)
	{
	    return context.getString(key);
	}
	
	/**
	 * Resource-id overload that resolves the key string through getStringSpecific.
	 */
	protected Preference doForPref(final DoDependingOnPrefType<TIntent> doer, TIntent intentValues, Integer prefKey) {
		String stringKey = getStringSpecific(prefKey);
		return doForPref(doer, intentValues, stringKey);
	}

	protected void doBeforeSettingPrefValues() {
		getTaskerIntent(this.getIntent());
	}

	protected int isSynchronous(TIntent t) {
		return NOT_SYNCHRONOUS_TIMEOUT;
	}
	
	protected void manageEnabledPrefs(String inputText, int regexPrefRes,
			int exactPrefRes) {
		manageEnabledPrefs(inputText, regexPrefRes, exactPrefRes, EMPTY_RES);
	}

	protected void manageEnabledPrefs(String inputText, int regexPrefRes,
			int exactPrefRes, int caseInsensitivePrefRes) {
		manageEnabledPrefs(inputText, regexPrefRes, exactPrefRes, caseInsensitivePrefRes, EMPTY_RES);
	}
	/**
	 * Keeps the text-matching checkboxes consistent with each other; EMPTY_RES leaves a checkbox
	 * out. The states come from the screen store, not the widgets. With empty or null input every
	 * given box is unchecked and disabled. Otherwise regex excludes exact, case-insensitive and
	 * contains-any, and exact excludes contains-any: with regex on, exact, case-insensitive and
	 * contains-any are disabled, and regex stays enabled only while exact, case-insensitive and
	 * contains-any are all off.
	 */
	protected void manageEnabledPrefs(String inputText, int regexPrefRes,
			int exactPrefRes, int caseInsensitivePrefRes, int containsAnyPrefRes) {
	
		boolean isRegex = false;
		boolean isExact = false;
		boolean isCaseInsensitive = false;
		boolean isContainsAny = false;
		
		CheckBoxPreference regexPref = null;
		CheckBoxPreference exactPref = null;
		CheckBoxPreference caseInsensitivePref = null;
		CheckBoxPreference containsAnyPref = null;
		
		if (regexPrefRes!=EMPTY_RES) {
			isRegex = Preferences.getScreenPreferenceBoolean(this, regexPrefRes);
			regexPref = checkPreference(regexPrefRes);
		}
		if (exactPrefRes!=EMPTY_RES) {
			isExact = Preferences.getScreenPreferenceBoolean(this, exactPrefRes);
			exactPref = checkPreference(exactPrefRes);
		}
		if (caseInsensitivePrefRes!=EMPTY_RES) {
			isCaseInsensitive = Preferences.getScreenPreferenceBoolean(this, caseInsensitivePrefRes);
			caseInsensitivePref = checkPreference(caseInsensitivePrefRes);
		}
		if (containsAnyPrefRes!=EMPTY_RES) {
			isContainsAny = Preferences.getScreenPreferenceBoolean(this, containsAnyPrefRes);
			containsAnyPref = checkPreference(containsAnyPrefRes);
		}
		
		boolean isInputTextNullOrEmpty = inputText == null || inputText.equals("");
		if (isInputTextNullOrEmpty) {
			if (exactPref!=null) {
				exactPref.setChecked(false);
				exactPref.setEnabled(false);
			}
			if (caseInsensitivePref!=null) {
				caseInsensitivePref.setChecked(false);
				caseInsensitivePref.setEnabled(false);
			}
			if (regexPref!=null) {
				regexPref.setChecked(false);
				regexPref.setEnabled(false);
			}
			if (containsAnyPref!=null) {
				containsAnyPref.setChecked(false);
				containsAnyPref.setEnabled(false);
			}
		} else {
			if (exactPref!=null)
				exactPref.setEnabled(!isRegex && !isContainsAny);
			if (caseInsensitivePref!=null)
				caseInsensitivePref.setEnabled(!isRegex);
			if (regexPref!=null)
				regexPref.setEnabled(!isExact && !isCaseInsensitive && !isContainsAny);
			if (containsAnyPref!=null)
				containsAnyPref.setEnabled(!isExact && !isRegex);
		}
	}

	/**
	 * Only the preference that holds the text values gets the suffix "()" plus the separator's
	 * text: tag "%x" with separator "," becomes "%x(),"; any other preference gets the tag
	 * unchanged.
	 */
	protected String getArraySeparatorTag(EditTextPreference pref,
			int resTextValues, int resArraySeparator, String tag) {
		return pref == textPreference(resTextValues) ? tag + "()"
				+ textPreference(resArraySeparator).getText() : tag;
	}

	/**
	 * Passes a null wrapper; the reset callbacks never use it.
	 */
	protected Preference resetPrefValues(String key) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
	
	}
	
	protected Preference resetPrefValues(Integer key) {
		return doForPref(getDoDependingOnPrefTypeForReset(), null, key);
	}
	
	
	
	/**
	 * Clears checkboxes, edit texts, single lists and multi-selects on the widgets only; ringtone
	 * and system-icon preferences are left as they are.
	 */
	public DoDependingOnPrefType<TIntent> getDoDependingOnPrefTypeForReset() {
		return new DoDependingOnPrefType<TIntent>(){

			@Override
			public void doForCheckBoxPreference(TIntent intent, String key,
					CheckBoxPreference pref) {
				pref.setChecked(false);								
			}

			@Override
			public void doForEditTextPreference(TIntent intent, String key,
					EditTextPreference pref) {
				pref.setText(null);
				
			}

			@Override
			public void doForListPreference(TIntent intent, String key,
					ListPreference pref) {
				pref.setValue(null);
				
			}

			@Override
			public void doForRingtonePreference(TIntent intent, String key,
					RingtonePreference pref) {
				
			}

			@Override
			public void doForSystemIconPreference(TIntent intent, String key,
					Preference pref) {
				
			}

			@SuppressLint("NewApi") @Override
			public void doForMultiSelectListPreference(TIntent intent,
					String key, MultiSelectListPreference pref) {
				pref.setValues(new HashSet<String>());
				
			}

		};
	}
	
	protected abstract TIntent instantiateTaskerIntent();
	
	protected abstract TIntent instantiateTaskerIntent(Intent intent);

	// Preference related methods

	protected void setDefaultPref(Context context, int name, int defaultResId,
			EditTextPreference pref) {
		// Applies the default only when the stored value is null or empty. The default is itself
		// read from the screen store, using defaultResId as its key.
		if (Preferences.getScreenPreference(context, name) == null || Preferences.getScreenPreference(context, name).equals(""))
			pref.setText(Preferences.getScreenPreference(context, defaultResId));
	}

	protected void setDefaultPref(Context context, int name,
			String defaultResStr, EditTextPreference pref) {
		if (Preferences.getScreenPreference(context, name) == null || Preferences.getScreenPreference(context, name).equals(""))
			pref.setText(defaultResStr);
	}  
	
	/**
	 * Null or empty names are accepted; any other name must match patternVar, and a failing name
	 * shows a toast.
	 */
	private boolean validateLocalVar(String var){
		boolean isok = true;
		if (var == null || "".equals(var)) {
			isok = true;
		} else {

			Matcher matcher = patternVar.matcher(var);
			isok = matcher.matches();
			if (!isok) {
				Toast.makeText(getBaseContext(),
						"Variable Name must be only lowercase letters",
						Toast.LENGTH_LONG).show();
			}
		}
		return isok;
	}
	
	/**
	 * Returning false from this listener rejects the new value, so an invalid variable name is
	 * never stored.
	 */
	protected Preference.OnPreferenceChangeListener getValidateLocalVarChangeListener() {
		return new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return validateLocalVar((String)newValue);
			}
		};		
	}
	
	/**
	 * Unchecked cast: the result is whatever preference has that key, and a different type only
	 * fails where the caller uses it as T.
	 */
	protected <T extends Preference> T findPreference(Class<T> prefType,int keyRes) {
	    return (T) findPreference(getStringSpecific(keyRes));
	}
	
	protected EditTextPreference textPreference(int keyRes) {
	    return (EditTextPreference) findPreference(getStringSpecific(keyRes));
	}
	
	protected CheckBoxPreference checkPreference(int keyRes) {
	    return (CheckBoxPreference) findPreference(getStringSpecific(keyRes));
	}
	
	protected ListPreference listPreference(int keyRes) {
	    return (ListPreference) findPreference(getStringSpecific(keyRes));
	}
	
	protected Preference preference(int keyRes) {
	    return findPreference(getStringSpecific(keyRes));
	}

	protected void doBeforeExit(TIntent result) {

	}

	/**
	 * Removes the combined listener from the map, so the next addEditTextPrefListener for this key
	 * installs a new one.
	 */
	protected void resetOnClickListeners(String prefKey) {
		editTextPrefsListeners.remove(prefKey);
	}

	/**
	 * One combined click listener per preference key, so repeated calls add listeners instead of
	 * replacing the one set on the preference.
	 */
	private HashMap<String, MultipleOnPreferenceClickListener> editTextPrefsListeners = new HashMap<String, MultipleOnPreferenceClickListener>();

	/**
	 * The first call for a key installs a combined listener on the preference; later calls only
	 * add to it.
	 */
	public MultipleOnPreferenceClickListener addEditTextPrefListener(EditTextPreference pref, Preference.OnPreferenceClickListener listener) {
		
		MultipleOnPreferenceClickListener listeners = editTextPrefsListeners.get(pref.getKey());
		if (listeners == null) {
			listeners = MultipleOnPreferenceClickListener.addOnPreferenceClickListener(pref, listener);
			editTextPrefsListeners.put(pref.getKey(), listeners);
		} else {
			listeners.add(listener);
		}
		return listeners;
	}

	public void addTagIconToPreferenceDialog(final EditTextPreference pref) {
		
		addEditTextPrefListener(pref, new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				createTagIcon(pref);
				return true;
			}
		});
	}

	/**
	 * Does nothing when there are no variables to offer. Otherwise it puts a 35dp square button to
	 * the right of the dialog's edit text in a new horizontal row. The edit text is weighted to
	 * take the remaining width.
	 */
	public void createTagIcon(final EditTextPreference pref) {
		if (
				taskerVars != null && taskerVars.size() > 0) {
			final ImageButton btnTag = new ImageButton(context);
			LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsButton.gravity = Gravity.RIGHT;
			// applyDimension turns 35dp into pixels for the current screen density.
			paramsButton.height = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					35,
					context.getResources().getDisplayMetrics());
			paramsButton.width = paramsButton.height; 
			btnTag.setLayoutParams(paramsButton);
			final EditText editText = pref.getEditText();

			LinearLayout.LayoutParams paramsEditText = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsEditText.weight = 1f;
			editText.setLayoutParams(paramsEditText);
			
			final LinearLayout linearLayout = new LinearLayout(context);
			LinearLayout.LayoutParams paramsLinearLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setLayoutParams(paramsLinearLayout);
			
			final String resTagIconStandard = "buttonVariables";
			// Gives the button a fixed id from the hash of a constant string.
			btnTag.setId(resTagIconStandard.hashCode());
			
			btnTag.setBackgroundResource(R.drawable.ic_action_tags_tasker_vars);
			btnTag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogChooseString.show(PreferenceActivitySingle.this.context, "Select Tag",
							taskerVars, new Action<String>() {

								@Override
								public void run(String tag) {
									// Appends the chosen tag to both the stored text and the
									// visible field, so "Hi " plus "%name" becomes "Hi %name" in
									// each. Subclasses can change the tag first through
									// modifyTagText.
									tag = modifyTagText(pref, tag);
									String val = (pref.getText() == null ? "" : pref.getText()) + tag;
									pref.setText(val);
									pref.getEditText().append(tag);
								}
							});
				}
			});
			Dialog dialog = pref.getDialog();
			// The layout is only changed while the dialog exists. The edit text must be removed
			// from its old parent before being added to the row, because a View can have only one
			// parent.
			if (dialog != null) {
				ViewGroup myContainer = (ViewGroup)editText.getParent();
				myContainer.removeView(editText);
				linearLayout.addView(editText);
				linearLayout.addView(btnTag);
				myContainer.addView(linearLayout);
			} 
		}
	}

	protected String modifyTagText(EditTextPreference pref, String tag) {
		return tag;
	}
	
	public <T> void addVars(Class<T> objectWithVariables, ArrayList<TaskerVariableClass> array) {
		addVars(objectWithVariables, array, false);
	}
	public <T> void addVars(Class<T> objectWithVariables, ArrayList<TaskerVariableClass> array,boolean isMultiple) {
		addVars(objectWithVariables, array, isMultiple, null);
	}
	
	/**
	 * Appends the variables found on the class to the caller's list, marking each as multiple when
	 * requested.
	 */
	public <T>  void addVars(Class<T> objectWithVariables, ArrayList<TaskerVariableClass> array,boolean isMultiple,ArrayList<String> fieldsToUse) {
		ArrayList<TaskerVariableClass> vars = getVars(objectWithVariables, isMultiple,fieldsToUse);
		array.addAll(vars);
	}
	
	public <T> void addVars(String classNamePrefix,Class<T> objectWithVariables, ArrayList<TaskerVariableClass> array,boolean isMultiple,ArrayList<String> fieldsToUse,Object obj) {
		ArrayList<TaskerVariableClass> vars = getVars(classNamePrefix,objectWithVariables, isMultiple,fieldsToUse,obj);
		array.addAll(vars);
	}
	
	public <T>  void addVars(String classNamePrefix,Class<T> objectWithVariables, ArrayList<TaskerVariableClass> array,boolean isMultiple,ArrayList<String> fieldsToUse) {
		ArrayList<TaskerVariableClass> vars = getVars(classNamePrefix,objectWithVariables, isMultiple,fieldsToUse);
		array.addAll(vars);
	}
	
	public <T>  ArrayList<TaskerVariableClass> getVars(Class<T> objectWithVariables) {
		return getVars(objectWithVariables,false);
	}
	public <T>  ArrayList<TaskerVariableClass> getVars(Class<T> objectWithVariables,boolean isMultiple) {
		return getVars(objectWithVariables, isMultiple,null);
	}
	
	public <T>  ArrayList<TaskerVariableClass> getVars(Class<T> objectWithVariables, boolean isMultiple,ArrayList<String> fieldsToUse) {
		return getVars(getVarNamePrefix(),objectWithVariables,isMultiple, fieldsToUse);
	}
	/**
	 * All getVars overloads end here; the shorter ones use getVarNamePrefix() as the prefix and
	 * pass null for fieldsToUse and obj.
	 */
	public <T>  ArrayList<TaskerVariableClass> getVars(String classNamePrefix,Class<T> objectWithVariables, boolean isMultiple,ArrayList<String> fieldsToUse,Object obj) {
		ArrayList<TaskerVariableClass> vars = BroadcastReceiverQuery.getVars(this,classNamePrefix,objectWithVariables,fieldsToUse,true,obj);
		if (isMultiple) {
			for (TaskerVariableClass var:vars) {
				var.setMultiple(true);
			}
		}
		return vars;
	}
	
	public <T>  ArrayList<TaskerVariableClass> getVars(String classNamePrefix,Class<T> objectWithVariables, boolean isMultiple,ArrayList<String> fieldsToUse) {
		return getVars(classNamePrefix,objectWithVariables,isMultiple,fieldsToUse,null);
	}

	protected boolean isVariablesMultiple() {
		return false;
	}

	/**
	 * Returns null when there is no fields-to-get preference. Otherwise it returns the fields
	 * picked in the wrapper, plus every variable of the last-update class when
	 * alwaysAddLastUpdateClassFields is true.
	 */
	protected ArrayList<String> getOnlyAddTheseTaskerVariables(TIntent i) {
		ArrayList<String> onlyTaskerVars = null;
		if (fieldstogetPref!=null) {
			onlyTaskerVars = i.getFieldsToGet();
			if (alwaysAddLastUpdateClassFields()) {
				List<TaskerVariableClass> varsFromLastUpdate = BroadcastReceiverQuery.getVars(this, getVarNamePrefix(),getLastUpdateClass());
				for (TaskerVariableClass varFromLastUpdate:varsFromLastUpdate) {
					onlyTaskerVars.add(varFromLastUpdate.getName());
				}			
			}
		}
		return onlyTaskerVars;
	}
	protected boolean alwaysAddLastUpdateClassFields() {
		return false;
	}

	/**
	 * Combines the manual variables with those from the last-update class, removes duplicates
	 * through a HashSet and sorts them, so [b, a, b] becomes [a, b]. For action plugins, err and
	 * errmsg are added after sorting, so they always come last.
	 */
	private ArrayList<String> getSupportedVariables(TIntent t) {		
		ArrayList<String> supportedVars = getManualVarNames(t);
		
		Class<?> lastUpdateClass = getLastUpdateClass();
		boolean isVariableMultiple = isVariablesMultiple();
		if (lastUpdateClass!=null) {
			ArrayList<String> onlyTaskerVars = getOnlyAddTheseTaskerVariables(t);
			supportedVars.addAll(BroadcastReceiverQuery.getVarNames(this,getVarNamePrefix(),lastUpdateClass,onlyTaskerVars,isVariableMultiple));
		}
		ArrayList<String> uniqueVars = new ArrayList<String>(new HashSet<String>(supportedVars));		 
		Collections.sort(uniqueVars);
		if (IntentTaskerActionPlugin.class.isAssignableFrom(t.getClass()))
		{
			uniqueVars.add(new TaskerVariableClass("err", "Error Code", HTML_LABEL_ERROR).toString());
			uniqueVars.add(new TaskerVariableClass("errmsg", "Error Message", HTML_LABEL_ERROR).toString());
		}
		return uniqueVars;
	}

	protected String getVarNamePrefix() {
		return "";
	}

	protected Class<?> getLastUpdateClass() {
		return null;
	}

	/**
	 * Converts the subclass's manual variables to their string form for the supported list.
	 */
	protected ArrayList<String> getManualVarNames(TIntent t) {
		ArrayList<TaskerVariableClass> array = new ArrayList<TaskerVariableClass>();
		fillManualVarNames(t,array);
		
		ArrayList<String> arrayOut = new ArrayList<String>();
		for (TaskerVariableClass taskerVar:array) {
			arrayOut.add(taskerVar.toString());
		}
		return arrayOut;
	}

	protected void fillManualVarNames(TIntent t,ArrayList<TaskerVariableClass> taskerVariableClassesFromClass) {
	}
	/**
	 * Only when isRegex is true: each named group in the pattern becomes a variable whose name,
	 * label and description are all the group name, followed by one multiple variable,
	 * regexgroups.
	 */
	protected void fillRegexGroupNames(boolean isRegex, String text,ArrayList<TaskerVariableClass> vars) {
		if (isRegex) {
			String[] groupNames = Util.getGroupNames(text);
			for (String groupName:groupNames) {
				vars.add(new TaskerVariableClass(groupName, groupName, groupName));
			}
			vars.add(new TaskerVariableClass("regexgroups","Regex Groups").setMultiple(true));
		}
	}

	/**
	 * Creates an empty wrapper only if none is cached; once onCreate has run, this returns the one
	 * built from the launching intent.
	 */
	protected TIntent getTaskerIntent() {
		if (taskerIntent == null) {
			taskerIntent = instantiateTaskerIntent();
		}
		return taskerIntent;
	}

	/**
	 * The argument is only used the first time; later calls return the cached wrapper even when a
	 * different intent is passed.
	 */
	protected TIntent getTaskerIntent(Intent i) {
		if (taskerIntent == null) {
			taskerIntent = instantiateTaskerIntent(i);
		}
		return taskerIntent;
	}
}
