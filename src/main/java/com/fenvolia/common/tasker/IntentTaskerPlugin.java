/*
 * Wraps a plugin configuration as an Intent whose settings live in a nested BUNDLE extra, keyed by
 * the codes registered through addKeysToList and the add*Key methods. Constructors set the config
 * activity class and store preference defaults. They then copy each registered key from a host
 * intent, a plain intent or a stored intent URI, and doForAllKeys dispatches each key to a
 * per-type handler before making sure the instance and type IDs exist. Setters write into the
 * bundle, record string keys for variable replacement and fire per-key triggers that can rebuild
 * the blurb. Static helpers flatten objects, lists and calendars into numbered variable maps and
 * send REQUEST_QUERY broadcasts, optionally through a queue drained by a background thread.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.autoapps.AutoApps;
import com.fenvolia.common.InstalledApp;
import com.fenvolia.common.InstalledApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.TimeToNow;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common8.NotificationInfo;

import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances are intents themselves: the settings bundle and the blurb are their extras, so the
 * object itself carries the configuration.
 */
public abstract class IntentTaskerPlugin extends Intent {

	/**
	 * Two plugins are equal when their instance IDs match; getPluginInstanceID generates and
	 * stores an ID when none is set, so a comparison can write into either bundle.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof IntentTaskerPlugin))
			return false;
		IntentTaskerPlugin other = (IntentTaskerPlugin) o;
		if (other == null)
			return false;
		return other.getPluginInstanceID().equals(getPluginInstanceID());
	}

	/**
	 * Uses the same instance ID as equals; changing the ID with setPluginInstanceId while the
	 * plugin sits in a hashed collection makes it unfindable there.
	 */
	@Override
	public int hashCode() {
		return getPluginInstanceID().hashCode();
	}

	/**
	 * Matches when the type ID stored in the intent's bundle equals the class's fully qualified
	 * name, which is what getPluginTypeID stores for a new plugin; a missing type normally reads
	 * as null, which never equals the name.
	 */
	public static boolean isOfType(Context context, Intent intent, Class<?> type) {
		String fullName =  getTypeName(type);
		String pluginTypeId = getTaskerIntentType(context, intent); 
		return fullName.equals(pluginTypeId);
	}
	
	public static String getTypeName(Class<?> type){
		return type.getName();
	}
	
	/**
	 * Reads the type ID through the same lookup as any string setting, so an intent flagged new
	 * can fall back to a stored preference default.
	 */
	public static String getTaskerIntentType(Context context, Intent intent) {
		return getTaskerValue(context, intent, context.getString(R.string.config_tasker_plugin_type_id)); 
	}

	/**
	 * Finds the value in one string array and returns the entry at the same index of the other, so
	 * both resources must be parallel; values {a,b} with descriptions {A,B} map b to B. No match,
	 * or a null value, gives null.
	 */
	public String getValueDescription(int resIdValues, int resIdDescriptions, String value) {
		String description = null;
		String[] concreteDescriptions = context.getResources().getStringArray(resIdDescriptions);
		String[] concreteValues = context.getResources().getStringArray(resIdValues);
		for (int i = 0; i < concreteValues.length; i++) {
			if (concreteValues[i].equals(value)) {
				description = concreteDescriptions[i];
				break;
			}
		}
		return description;
	}
	
	public String getNullIfEmpty(String value){
		return com.fenvolia.common.Util.getNullIfEmpty(value);
	}

	/**
	 * Pairs a setting's bundle key with one of the type codes boolType, stringType, intType or
	 * setType; doForAllKeys picks the handler by that code and skips any other code.
	 */
	public static class Key {
		public String code;
		public int type;

		public Key(String code, int type) {
			super();
			this.code = code;
			this.type = type;
		}
	}
	/**
	 * Saves the plain-intent URI form of the current settings under the given preference key; the
	 * constructor taking a preference key reads it back through initFromStringIntent.
	 */
	public void storeUri(String prefKeyToStoreUri) {
		String uri = toUri();
		Preferences.setScreenPreference(context, prefKeyToStoreUri, uri);
	}

	/**
	 * Serializes toRegularIntent with the intent scheme so that Intent.parseUri with the same flag
	 * can rebuild it.
	 */
	public String toUri() {
		return toRegularIntent().toUri(Intent.URI_INTENT_SCHEME);
	}

	/**
	 * Flattens the bundle settings into top-level extras of a new intent, aimed at the config
	 * activity when there is one. Missing booleans fall back to their preference default or false,
	 * and missing ints to -1, which are the same defaults initFromRegularIntent reads back.
	 */
	public Intent toRegularIntent() {
		Intent intentToAdd;
		Class<?> configActivity = getConfigActivity();
		if (configActivity != null)
			intentToAdd = new Intent(context, configActivity);
		else{
			intentToAdd = new Intent();
		}
		final Intent intent = intentToAdd;
		doForAllKeys(new Action<String>() {

			@Override
			public void run(String key) {
				String value = getTaskerValue(key);
				intent.putExtra(key, value);
			}
		}, new Action<String>() {

			@Override
			public void run(String key) {
				boolean value = getTaskerValue(key, false);
				intent.putExtra(key, value);
			}
		}, new Action<String>() {

			@Override
			public void run(String key) {
				int value = getTaskerValue(key, -1);
				intent.putExtra(key, value);
			}
		}, new Action<String>() {
			@Override
			public void run(String key) {
				ArrayList<String> value = getTaskerValueArrayList(key);
				intent.putExtra(key, value);
			}
		});
		return intent;
	}

	/**
	 * Settings bundle attached to this intent under the BUNDLE extra; created lazily by
	 * getExtraBundle or taken from an incoming intent by setExtraBundle.
	 */
	private Bundle extraBundle;

	/**
	 * Hook for subclasses to add their own variables; does nothing here.
	 */
	public void fillLocalVarsAndValues(HashMap<String, String> varsAndValues) {

	}

	/**
	 * Uses the subclass's getVarNamePrefix and no name filter; a null lastUpdate gives an empty
	 * map.
	 */
	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T lastUpdate) {
		return getLocalVarAndValues(context, lastUpdate, null);
	}

	public <T> HashMap<String, String> getLocalVarAndValues(Context context, T lastUpdate, ArrayList<String> onlyAddThese) {
		return getLocalVarAndValues(context, getVarNamePrefix(), lastUpdate, onlyAddThese);
	}

	/**
	 * Merges into the caller's map, so names computed here replace equal names already present.
	 */
	public <T> void addLocalVarAndValues(T lastUpdate, HashMap<String, String> varsAndValues) {
		addLocalVarAndValues(lastUpdate, varsAndValues, null);
	}

	public <T> void addLocalVarAndValues(T lastUpdate, HashMap<String, String> varsAndValues, ArrayList<String> onlyAddThese) {
		HashMap<String, String> localVarAndValues = getLocalVarAndValues(context, lastUpdate, onlyAddThese);
		varsAndValues.putAll(localVarAndValues);
	}

	public <T> void addLocalVarAndValues(T lastUpdate, String prefix, HashMap<String, String> varsAndValues, ArrayList<String> onlyAddThese) {
		HashMap<String, String> localVarAndValues = getLocalVarAndValues(context, prefix, lastUpdate, onlyAddThese);
		varsAndValues.putAll(localVarAndValues);
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T lastUpdate) {
		return getLocalVarAndValues(context, prefix, lastUpdate, null);
	}

	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T lastUpdate, ArrayList<String> onlyAddThese) {
		return getLocalVarAndValues(context, prefix, lastUpdate, onlyAddThese, null);
	}

	/**
	 * Turns an object, or an ArrayList of objects, into variable name/value pairs. A single object
	 * gives one entry per variable. A list gives numbered entries per element, with the first
	 * element also under the bare name: two items with variable title give title1, title2, and
	 * title equal to title1. A non-null onlyAddThese limits which names are produced.
	 */
	public static <T> HashMap<String, String> getLocalVarAndValues(Context context, String prefix, T lastUpdate, ArrayList<String> onlyAddThese, Object objectWithVariableName) {
		HashMap<String, String> vars = new HashMap<String, String>();
		// A null source has nothing to describe, so the map comes back empty rather than null.
		if (lastUpdate == null)
			return vars;
		// Any ArrayList, subclasses included, takes the numbered branch; other collections are
		// treated as a single object.
		if (!ArrayList.class.isAssignableFrom(lastUpdate.getClass())) {
			ArrayList<TaskerVariableClass> taskerVariablesClasses = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, lastUpdate, false, objectWithVariableName);
			for (TaskerVariableClass taskerVariable : taskerVariablesClasses) {
				// An IllegalArgumentException from reading one variable skips only that variable,
				// so the rest are still added.
				try {
					String varName = taskerVariable.getOriginalName();
					// Calendar variables bypass shouldAdd here because each derived name, varName
					// plus minute, hour and so on, is filtered on its own inside
					// addCalendarVariable.
					if (taskerVariable.isCalendar()) {
						Calendar varCalendar = taskerVariable.getValueCalendar(lastUpdate);
						addCalendarVariable(vars, varName, varCalendar, 0, onlyAddThese);
						continue;					
					}					
					if (!shouldAdd(varName, onlyAddThese, taskerVariable.isMultiple()))
						continue;
					// Multiple-valued variables expand to varName1, varName2 and so on through
					// addArrayVariable; other variables map straight to one string.
					if (taskerVariable.isMultiple()) {
						String[] varValues = taskerVariable.getValueArray(lastUpdate);
						addArrayVariable(vars, varName, varValues);
					} else {
						String varValue = taskerVariable.getValue(lastUpdate);
						vars.put(varName, varValue);
					}
				} catch (IllegalArgumentException e) {
				}
			}
		} else {
			// Index of the current element, starting at 1, used as the suffix of every name
			// produced for it.
			int i = 1;
			ArrayList<TaskerVariableClass> taskerVariablesClasses = null;
			for (Object singleLastUpdate : (ArrayList<?>) lastUpdate) {
				// Variable descriptions are read once from the first element and then reused to
				// read every later element.
				if (taskerVariablesClasses == null)
					taskerVariablesClasses = BroadcastReceiverQuery.getTaskerVariableClasses(context, prefix, singleLastUpdate, false);
				for (TaskerVariableClass taskerVariable : taskerVariablesClasses) {
					try {
						String originalName = taskerVariable.getOriginalName();
						String varName = originalName + i;
						if (taskerVariable.isCalendar()) {
							Calendar varCalendar = taskerVariable.getValueCalendar(singleLastUpdate);
							addCalendarVariable(vars, originalName, varCalendar, i, onlyAddThese);
							continue;		
						}
						if (!shouldAdd(originalName, onlyAddThese, taskerVariable.isMultiple()))
							continue;
						if (taskerVariable.isMultiple()) {
							String[] varValues = taskerVariable.getValueArray(singleLastUpdate);
							if (varValues != null) {
								// In the list branch, multiple values are not split into numbered
								// entries: they are joined into one string with =:= between them,
								// so {x,y} becomes x=:=y under originalName plus the index.
								vars.put(varName, com.fenvolia.common.Util.join(varValues, "=:="));
								// Only the first element also fills the unsuffixed name, so that
								// name always reflects item 1.
								if (i == 1)
									vars.put(originalName, com.fenvolia.common.Util.join(varValues, "=:="));
							}
						} else {
							String varValue = taskerVariable.getValue(singleLastUpdate);
							vars.put(varName, varValue);
							if (i == 1)
								vars.put(originalName, varValue);
						}
					} catch (IllegalArgumentException e) {
					}
				}
				i++;
			}
		}
		return vars;
	}

	/**
	 * Converts each element with func before storing. Nothing is stored until every conversion
	 * succeeds, so an exception from func propagates and leaves vars untouched.
	 */
	public static <T> void addArrayVariable(HashMap<String, String> vars, String varName, List<T> varValues, Func2<T, String> func) throws Exception {
		ArrayList<String> listString = new ArrayList<>();
		for (T input : varValues) {
			listString.add(func.call(input));
		}
		addArrayVariable(vars, varName, listString);
	}

	/**
	 * Unlike the array overloads, which accept null, these list overloads need a non-null list
	 * because they call size().
	 */
	public static void addArrayVariable(HashMap<String, String> vars, String varName, List<String> varValues) {
		addArrayVariable(vars, varName, varValues.toArray(new String[varValues.size()]));
	}

	public static void addArrayVariable(HashMap<String, String> vars, String varName, List<String> varValues, String regex) {
		addArrayVariable(vars, varName, varValues.toArray(new String[varValues.size()]), regex);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String varName, List<String> varValues, String regex, Integer finalSize) {
		addArrayVariable(vars, varName, varValues.toArray(new String[varValues.size()]), regex, finalSize);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String varName, String[] varValues) {
		addArrayVariable(vars, varName, varValues, null);
	}

	public static void addArrayVariable(HashMap<String, String> vars, String varName, String[] varValues, String regex) {
		addArrayVariable(vars, varName, varValues, regex, null);
	}

	/**
	 * Stores each value as varName1, varName2 and so on, trimmed to the first regex group when a
	 * regex is given. When finalSize exceeds the count, the remaining slots get a literal %name
	 * placeholder: values {a,b} with finalSize 4 give name1=a, name2=b, name3=%name3,
	 * name4=%name4. A null array adds nothing.
	 */
	public static void addArrayVariable(HashMap<String, String> vars, String varName, String[] varValues, String regex, Integer finalSize) {
		if (varValues != null) {
			int i = 1;
			for (String varValue : varValues) {
				varValue = getFirstGroup(regex, varValue);
				vars.put(varName + i, varValue);
				i++;
			}
			// A finalSize at or below the number of values adds no padding and truncates nothing.
			if (finalSize != null) {
				while (i <= finalSize) {
					String name = varName + i;
					vars.put(name, "%" + name);
					i++;
				}
			}

		}
	}

	/**
	 * Returns the first capturing group of the first match, or the input unchanged when the regex
	 * is empty, nothing matches, or the group is empty; regex id=(\d+) on id=42 gives 42. The
	 * pattern is compiled again on every call.
	 */
	public static String getFirstGroup(String regex, String varValue) {
		if (com.fenvolia.common.Util.isNotEmpty(regex)) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(varValue);
			if (matcher.find()) {
				// A pattern with no capturing group throws IndexOutOfBoundsException here, and the
				// whole value is kept.
				try {
					String group1 = matcher.group(1);
					if (com.fenvolia.common.Util.isNotEmpty(group1))
						varValue = group1;
				} catch (IndexOutOfBoundsException e) {

				}
			}
		}
		return varValue;
	}

	/**
	 * Expands one calendar into fields named varName plus a suffix: minute, hour, day, month and
	 * year, the friendly date and time, and plain and cumulative spans to now from TimeToNow. Each
	 * field is filtered and numbered by addIfOnlyAddTheseContains. A null calendar adds nothing.
	 */
	public static void addCalendarVariable(HashMap<String, String> vars, String varName, Calendar calendar, int i, ArrayList<String> onlyAddTheseVars) {
		if (calendar != null) {
			addIfOnlyAddTheseContains(vars, varName + "minute", Integer.toString(calendar.get(Calendar.MINUTE)), i, onlyAddTheseVars);
			// Calendar.HOUR is the 12-hour field, so 14:00 gives 2.
			addIfOnlyAddTheseContains(vars, varName + "hour", Integer.toString(calendar.get(Calendar.HOUR)), i,  onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "day", Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), i, onlyAddTheseVars);
			// Calendar months count from 0, so the +1 makes January 1.
			addIfOnlyAddTheseContains(vars, varName + "month", Integer.toString(calendar.get(Calendar.MONTH) + 1), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "year", Integer.toString(calendar.get(Calendar.YEAR)), i, onlyAddTheseVars);
			// Commas are removed from the locale-dependent formatted date and time.
			addIfOnlyAddTheseContains(vars, varName + "friendlydate", sdf.format(calendar.getTime()).replace(",", ""), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "friendlytime", sdfTime.format(calendar.getTime()).replace(",", ""), i, onlyAddTheseVars);
			// TimeToNow takes an android.text.format.Time, so the calendar's millisecond instant
			// is copied into one first.
			Time calendarTime = new Time();
			calendarTime.set(calendar.getTimeInMillis());
			TimeToNow timeToNow = new TimeToNow(calendarTime);
			addIfOnlyAddTheseContains(vars, varName + "seconds", timeToNow.getTimespan().getSecondsString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "secondsc", timeToNow.getTimespan().getSecondsCumulativeString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "minutes", timeToNow.getTimespan().getMinutesString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "minutesc", timeToNow.getTimespan().getMinutesCumulativeString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "hours", timeToNow.getTimespan().getHoursString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "hoursc", timeToNow.getTimespan().getHoursCumulativeString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "days", timeToNow.getTimespan().getDaysString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "daysc", timeToNow.getTimespan().getDaysCumulativeString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "months", timeToNow.getTimespan().getMonthsString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "monthsc", timeToNow.getTimespan().getMonthsCumulativeString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "years", timeToNow.getTimespan().getYearsString(), i, onlyAddTheseVars);
			addIfOnlyAddTheseContains(vars, varName + "yearsc", timeToNow.getTimespan().getYearsCumulativeString(), i, onlyAddTheseVars);
		}
	}

	/**
	 * Filters on the bare name, then stores the value with the index appended when i is positive;
	 * an i of 1 also writes the bare name. For name x: i=0 gives x, i=1 gives x1 and x, i=2 gives
	 * x2.
	 */
	private static void addIfOnlyAddTheseContains(HashMap<String, String> vars, String name, String value, int i, ArrayList<String> onlyAddThese) {
		if (!shouldAdd(name, onlyAddThese, false))
			return;
		vars.put(name + (i > 0 ? "" + i : ""), value);
		if (i == 1)
			vars.put(name, value);
	}

	/**
	 * A null filter lets every name through. Otherwise the name must appear in the list, with ()
	 * appended for multiple-valued variables, so an array variable files matches the entry
	 * files().
	 */
	public static boolean shouldAdd(String name, ArrayList<String> onlyAddThese, boolean isMultiple) {
		String nameWithSufix = name + (isMultiple ? "()" : "");
		return onlyAddThese == null || onlyAddThese.contains(nameWithSufix);
	}

	/**
	 * Counterpart used when listing available variables rather than values: adds a name/label
	 * descriptor when the filter allows the name.
	 */
	private static void addIfOnlyAddTheseContains(ArrayList<TaskerVariableClass> vars, String name, String label, ArrayList<String> onlyAddThese) {
		if (!shouldAdd(name, onlyAddThese, false))
			return;
		vars.add(new TaskerVariableClass(name, label));
	}

	/**
	 * Lists the same derived names that addCalendarVariable produces, each labelled from the
	 * variable's label, so the two lists must stay in step when a suffix is added or removed.
	 */
	public static void addCalendarVariablesToActivityResult(ArrayList<TaskerVariableClass> vars, TaskerVariableClass taskerVariable, ArrayList<String> onlyAddThese) {
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "minute", taskerVariable.getLabel() + ": Minute", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "hour", taskerVariable.getLabel() + ": Hour", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "day", taskerVariable.getLabel() + ": Day", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "month", taskerVariable.getLabel() + ": Month", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "year", taskerVariable.getLabel() + ": Year", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "friendlydate", taskerVariable.getLabel() + ": Friendly, human readable Date", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "friendlytime", taskerVariable.getLabel() + ": Friendly, human readable Time", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "seconds", taskerVariable.getLabel() + ": Seconds to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "secondsc", taskerVariable.getLabel() + ": Cummulative Seconds to go ", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "minutes", taskerVariable.getLabel() + ": Minutes to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "minutesc", taskerVariable.getLabel() + ": Cummulative Minutes to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "hours", taskerVariable.getLabel() + ": Hours to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "hoursc", taskerVariable.getLabel() + ": Cummulative Hours to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "days", taskerVariable.getLabel() + ": Days to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "daysc", taskerVariable.getLabel() + ": Cummulative Days to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "months", taskerVariable.getLabel() + ": Months to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "monthsc", taskerVariable.getLabel() + ": Cummulative Months to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "years", taskerVariable.getLabel() + ": Years to go", onlyAddThese);
		addIfOnlyAddTheseContains(vars, taskerVariable.getName() + "yearsc", taskerVariable.getLabel() + ": Cummulative Years to go", onlyAddThese);

	}

	/*****************************
	 *****************************
	 * BLURB STUFF
	 ***************************** 
	 ***************************** 
	 */
	private String extraStringBlurb;
	private Runnable setBlurbRunnable;

	/**
	 * Keeps the blurb both in the field and as the BLURB extra. It does not go through
	 * setTaskerValue, so it fires no value triggers and cannot loop back into the blurb trigger.
	 */
	public void setExtraStringBlurb(String extraStringBlurb) {
		this.extraStringBlurb = extraStringBlurb;
		putExtra("com.twofortyfouram.locale.intent.extra.BLURB", extraStringBlurb);
	}

	public void setExtraStringBlurb(Intent intent) {
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
	}
	
	public String getExtraStringBlurb() {
		return extraStringBlurb;
	}

	/**
	 * One runnable is shared by every trigger key and is created on first use.
	 */
	private Runnable getSetBlurbRunnable() {
		if (setBlurbRunnable == null) {
			setBlurbRunnable = new Runnable() {

				@Override
				public void run() {
					setExtraStringBlurb();
				}

			};
		}
		return setBlurbRunnable;
	}

	/**
	 * Rebuilds the blurb from scratch: the subclass's text first, then the properties' text when
	 * getProperties returns an object.
	 */
	public void setExtraStringBlurb() {
		StringBuilder blurb = new StringBuilder();
		appendToStringBlurb(blurb);
		IntentTaskerProperties properties = getProperties();
		if (properties != null)
			properties.appendToStringBlurb(blurb);
		setExtraStringBlurb(blurb.toString());
	}

	protected void appendToStringBlurb(StringBuilder blurb) {

	}

	public int getTaskerTimeout(){
		return getTaskerTimeout(5000);
	}
	
	/**
	 * Uses the timeout hint from the original intent plus plusWhat, or getDefaultTimeout when
	 * there is no original intent or the hint reads as -1. A hint of 10000 with the default margin
	 * gives 15000, and no hint gives 30000. originalIntent is only set by initFromIntent.
	 */
	protected int getTaskerTimeout(int plusWhat) {
		int hintTimeoutMS = originalIntent == null ? -1 : TaskerPlugin.Setting.getHintTimeoutMS(originalIntent.getExtras());
		if (hintTimeoutMS == -1)
			hintTimeoutMS = getDefaultTimeout();
		else
			hintTimeoutMS += plusWhat;
		return hintTimeoutMS;
	}

	protected int getDefaultTimeout() {
		return 30000;
	}

	/**
	 * Created on first use and attached under the BUNDLE extra; every instance setter goes through
	 * here, so the bundle exists after any write.
	 */
	public Bundle getExtraBundle() {
		if (extraBundle == null) {
			extraBundle = new Bundle();
			putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
		}
		return extraBundle;
	}

	/**
	 * Takes the bundle from the incoming intent; if it has none, the field becomes null and
	 * getExtraBundle later creates a fresh one.
	 */
	void setExtraBundle(Intent intent) {
		extraBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", extraBundle);
	}

	/**
	 * Reads the space-separated VARIABLE_REPLACE_KEYS list; split drops the trailing empty piece,
	 * so the string a b with a trailing space gives [a, b]. A missing entry gives an empty,
	 * modifiable list.
	 */
	private ArrayList<String> getVariablesToReplace(){
		String varsString = getExtraBundle().getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS");
		if (varsString == null)
			return new ArrayList<String>();
		return new ArrayList<String>(Arrays.asList(varsString.split(" ")));
	}

	/**
	 * Returning null here means no key is excluded from variable replacement.
	 */
	protected ArrayList<String> getVariablesToIgnoreReplacements(){
		return null;
	}

	/**
	 * Writes the keys back, each followed by a space, skipping any key in
	 * getVariablesToIgnoreReplacements; [a, b] gives a b with a trailing space.
	 */
	private void setVariablesToReplace(ArrayList<String> vars){
		StringBuilder sb = new StringBuilder();
		ArrayList<String> variablesToIgnoreReplacements = getVariablesToIgnoreReplacements();
		for(String onevar:vars){
			if (variablesToIgnoreReplacements != null && variablesToIgnoreReplacements.contains(onevar))
				continue;
			sb.append(onevar);
			sb.append(" ");
		}
		getExtraBundle().putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS", sb.toString());
	}

	protected String getString(int resId) {
		return context.getString(resId);
	}

	
	public Boolean getTaskerValue(int resId, boolean defaultValue) {
		return getTaskerValue(getString(resId), defaultValue);
	}

	public Boolean getTaskerValue(String key, boolean defaultValue) {
		return getTaskerValue(this, key, defaultValue);
	}

	public Integer getTaskerValue(int resId, int defaultValue) {
		return getTaskerValue(getString(resId), defaultValue);
	}

	public Integer getTaskerValue(String key, int defaultValue) {
		return getTaskerValue(this, key, defaultValue);
	}	

	/**
	 * Defaults are kept in screen preferences under the key with DEFAULT_VALUE_SUFIX appended,
	 * apart from the bundle.
	 */
	public static String getTaskerDefaultValue(Context context, String key) {
		return Preferences.getScreenPreference(context, key + DEFAULT_VALUE_SUFIX);
	}
	
	public static String[] getTaskerDefaultValueArray(Context context, String key)
	{
		return Preferences.getScreenPreferenceStringArray(context, key + DEFAULT_VALUE_SUFIX);		
	}

	public Boolean getTaskerDefaultValue(String key, boolean ret) {
		return Preferences.getScreenPreferenceBoolean(context, key + DEFAULT_VALUE_SUFIX, ret);
	}

	public void setTaskerDefaultValue(String key, boolean value) {
		Preferences.setScreenPreference(context, key + DEFAULT_VALUE_SUFIX, value); 
	}

	public void setTaskerDefaultValue(String key, String value) {
		Preferences.setScreenPreference(context, key + DEFAULT_VALUE_SUFIX, value); 
	}

	public void setTaskerDefaultValue(String key, String[] value) {
		Preferences.setScreenPreference(context, key + DEFAULT_VALUE_SUFIX, value);
	}

	/**
	 * Persists the defaults that fillDefaultValues supplies, chosen by the runtime class of each
	 * value; only Boolean, String and String[] values are stored, and other classes are skipped.
	 * Runs inside the base constructor.
	 */
	private void setDefaultValues() {
		ArrayList<DefaultValue> list = new ArrayList<DefaultValue>();
		fillDefaultValues(list);
		for (DefaultValue pair : list) {
			Class<?> valueClass = pair.getValue().getClass();
			if (valueClass.equals(Boolean.class))
				setTaskerDefaultValue(pair.getKey(), (boolean) pair.getValue());
			if (valueClass.equals(String.class))
				setTaskerDefaultValue(pair.getKey(), (String) pair.getValue());
			if (valueClass.equals(String[].class))
				setTaskerDefaultValue(pair.getKey(), (String[]) pair.getValue());
		}
	}

	/**
	 * Key/value pair for fillDefaultValues; the int constructor resolves a string resource through
	 * the outer plugin's context.
	 */
	public class DefaultValue {
		private String key;
		private Object value;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public DefaultValue(String key, Object value) {
			super();
			this.key = key;
			this.value = value;
		}

		public DefaultValue(int key, Object value) {
			this(IntentTaskerPlugin.this.getString(key), value);
		}

	}

	protected void fillDefaultValues(ArrayList<DefaultValue> list) {

	}

	/**
	 * A key absent from the bundle, or a missing bundle, falls back to the stored preference
	 * default and then to defaultValue; a present value is used as a Boolean.
	 */
	public Boolean getTaskerValue(Intent intent, String key, boolean defaultValue) {
		Boolean result = null;
		Bundle taskerBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (taskerBundle != null) {
			Object val = taskerBundle.get(key);
			if (val == null)
				result = getTaskerDefaultValue(key, defaultValue);
			else
				result = (Boolean) val;
		} else
			result = getTaskerDefaultValue(key, defaultValue);
		return result;
	}

	/**
	 * True only when the bundle holds a non-null value for the key; the call creates the bundle if
	 * needed.
	 */
	public boolean isTaskerValueSet(String key) {
		return getExtraBundle().containsKey(key) && getExtraBundle().get(key) != null;
	}
	
	/**
	 * Bundle.getInt already returns defaultValue for a missing key, so only a missing bundle takes
	 * the else branch.
	 */
	public static Integer getTaskerValue(Intent intent, String key, int defaultValue) {
		Integer result = null;
		Bundle taskerBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (taskerBundle != null) {
			result = taskerBundle.getInt(key, defaultValue);
			if (result == null)
				result = defaultValue;
		} else
			result = defaultValue;

		return result;
	}

	public void setTaskerValue(int resId, boolean value) {
		setTaskerValue(getString(resId), value);
	}

	public void setTaskerValue(int resId, int value) {
		setTaskerValue(getString(resId), value);
	}

	/**
	 * Each typed setter stores into the bundle first and then fires the key's trigger, so a
	 * trigger sees the new value.
	 */
	public void setTaskerValue(String key, boolean value) {
		getExtraBundle().putBoolean(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(String key, int value) {
		getExtraBundle().putInt(key, value);
		checkValueTrigger(key);
	}

	public void setTaskerValue(int resId, String value, boolean addTaskerVar) {
		setTaskerValue(getString(resId), value, addTaskerVar);
	}

	/**
	 * With addTaskerVar the key is appended to the variable-replace list once; setting it again
	 * leaves the list unchanged.
	 */
	public void setTaskerValue(String key, String value, boolean addTaskerVar) {
		getExtraBundle().putString(key, value);
		if (addTaskerVar) {
			ArrayList<String> existingVars = getVariablesToReplace();
			if (!existingVars.contains(key)) {
				existingVars.add(key);
				setVariablesToReplace(existingVars);
			}
		}
		checkValueTrigger(key);
	}

	public void setTaskerValue(int resId, Set<String> values) {
		setTaskerValue(getString(resId), values);
	}

	/**
	 * The list follows the set's iteration order.
	 */
	public void setTaskerValue(String key, Set<String> values) {
		ArrayList<String> list = new ArrayList<String>();
		for (String value : values) {
			list.add(value);
		}
		setTaskerValue(key, list);
	}

	public void setTaskerValue(int resId, ArrayList<String> values) {
		setTaskerValue(getString(resId), values);
	}

	/**
	 * Stored as a String[], the form getTaskerValueArrayList reads back.
	 */
	public void setTaskerValue(String key, ArrayList<String> values) {
		getExtraBundle().putStringArray(key, values.toArray(new String[values.size()]));
		checkValueTrigger(key);
	}
	
	/**
	 * Plain string sets always register the key for variable replacement.
	 */
	public void setTaskerValue(String key, String value) {
		setTaskerValue(key, value, true);
	}
	
	public void setTaskerValue(int resId, String value) {
		setTaskerValue(getString(resId), value);
	}
	

	public static String getTaskerValue(Context context, Intent intent, String key) {
		return getTaskerValueString(context, intent, key, false);
	}
	
	/**
	 * With a bundle present, a non-empty stored string, or null for a missing key, is returned
	 * directly. Only an empty string or a missing bundle reaches the fallback, which gives the
	 * preference default for an intent flagged new and null otherwise. With
	 * checkIfTaskerVarHasValue, a value still starting with %, such as %title, counts as unset and
	 * gives null.
	 */
	private static String getTaskerValueString(Context context, Intent intent, String key, boolean checkIfTaskerVarHasValue) {
		String result = null;
		Bundle taskerBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (taskerBundle != null) {
			result = taskerBundle.getString(key);
			if (checkIfTaskerVarHasValue && result!= null && result.startsWith("%"))
				return null;
			if (!"".equals(result))
				return result;
		}
		
		boolean isNew = intent.getBooleanExtra(EXTRA_IS_NEW, false);
		if (isNew)
			result = getTaskerDefaultValue(context, key);
		else
			result = null;
		return result;
	}	

	/**
	 * Creates and attaches the bundle when the intent has none, then stores the string; unlike the
	 * instance setters, it fires no trigger and records no replace key.
	 */
	public static void setTaskerValue(Intent intent, String key, String value) {
		Bundle taskerBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (taskerBundle == null) {
			taskerBundle = new Bundle();
			intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", taskerBundle);
		}
		taskerBundle.putString(key, value);
	}

	/**
	 * Keys whose changes rebuild the blurb; filled once by addValueTriggers.
	 */
	String[] valueTriggers = null;

	/**
	 * Runs the key's trigger synchronously on the calling thread; a key without a trigger does
	 * nothing.
	 */
	private void checkValueTrigger(String key) {
		if (keyTriggers != null && keyTriggers.containsKey(key)) {
			Runnable runnable = keyTriggers.get(key);
			runnable.run();
		}
	}

	/**
	 * One trigger per key; addValueTrigger keeps the first one registered.
	 */
	private HashMap<String, Runnable> keyTriggers;
	/**
	 * Set by doForAllKeys when it handles a key of a known type.
	 */
	private boolean foundAny = false;

	/**
	 * Uses getValueTriggerKeys when it returns keys, otherwise every registered key code, and
	 * attaches the blurb trigger to each, so a setter on any of them rebuilds the blurb. The key
	 * array is computed only once, so keys registered later get no trigger.
	 */
	protected void addValueTriggers() {
		if (valueTriggers == null) {
			valueTriggers = getValueTriggerKeys();
			if (valueTriggers == null || valueTriggers.length == 0) {
				List<String> list = getKeyCodeList();
				valueTriggers = new String[list.size()];
				int i = 0;
				for (String value : list) {
					valueTriggers[i] = value;
					i++;
				}
			}
		}
		addSetStringBlurbTriggers(valueTriggers);
	}

	protected String[] getValueTriggerKeys() {
		return new String[0];
	}

	public void addValueTrigger(int resId, Runnable trigger) {
		addValueTrigger(getString(resId), trigger);
	}

	/**
	 * A second trigger for the same key is ignored rather than replacing the first.
	 */
	public void addValueTrigger(String key, Runnable trigger) {
		if (keyTriggers == null)
			keyTriggers = new HashMap<String, Runnable>();
		if (!keyTriggers.containsKey(key))
			keyTriggers.put(key, trigger);
	}

	protected void addSetStringBlurbTriggers(String... keys) {
		for (String key : keys) {
			addValueTrigger(key, getSetBlurbRunnable());
		}
	}

	public ArrayList<String> getTaskerValueArrayList(int resId) {
		return getTaskerValueArrayList(context, this, getString(resId));
	}

	public ArrayList<String> getTaskerValueArrayList(String key) {
		return getTaskerValueArrayList(context, this, key);
	}

	/**
	 * Returns a new list, never null: the stored values first, then, for an intent flagged new,
	 * the preference defaults appended after them.
	 */
	public static ArrayList<String> getTaskerValueArrayList(Context context, Intent intent, String key) {
		ArrayList<String> arrayList = new ArrayList<String>();
		Bundle taskerBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		if (taskerBundle != null) {
			String[] values = taskerBundle.getStringArray(key);
			if (values != null)
				for (String value : values) {
					arrayList.add(value);
				}
		}
		boolean isNew = intent.getBooleanExtra(EXTRA_IS_NEW, false);
		if (isNew) {
			for (String value : getTaskerDefaultValueArray(context, key)) {
				arrayList.add(value);
			}
		}
		return arrayList;

	}

	/**
	 * Key codes in registration order, with the instance and type ID keys last.
	 */
	public List<String> getKeyCodeList() {
		ArrayList<String> list = new ArrayList<String>();
		for (Key key : getKeyList()) {
			list.add(key.code);
		}
		return list;
	}

	protected String getStringOrAllIfNull(String value) {
		return value == null ? "all" : value;
	}

	/**
	 * Appends the flags in a fixed order regardless of argument order; regex and exact on abc give
	 * abc (regex) (exact).
	 */
	protected String attachModifiers(String str, boolean isExact, boolean isRegex, boolean isCaseInsensitive, boolean isInverted) {
		if (isRegex)
			str = str + " (regex)";
		if (isCaseInsensitive)
			str = str + " (case ins)";
		if (isExact)
			str = str + " (exact)";
		if (isInverted)
			str = str + " (invert)";
		return str;
	}

	protected String attachModifiers(String str, boolean isExact, boolean isRegex, boolean isCaseInsensitive) {
		return attachModifiers(str, isExact, isRegex, isCaseInsensitive, false);
	}

	public void appendIfNotNull(StringBuilder blurb, String desc, String str) {
		appendIfNotNull(blurb, desc, str, false);
	}

	public void appendIfNotNull(StringBuilder blurb, String desc, Object value) {
		if (value != null)
			appendIfNotNull(blurb, desc, value.toString(), false);
	}

	public void appendIfNotNull(StringBuilder blurb, int desc, String str) {
		appendIfNotNull(blurb, getString(desc), str, false);
	}

	public void appendIfNotNull(StringBuilder blurb, String desc, String str, boolean addQuotes) {
		com.fenvolia.common.Util.appendIfNotNull(blurb, desc, str, addQuotes);
	}

	/**
	 * Skips a null or empty string. Otherwise it adds a newline when the blurb already has text,
	 * then desc: str, with append after it when sufix is true or before it when false; Mode, fast
	 * and (x) give Mode: fast (x) or (x) Mode: fast.
	 */
	public void appendIfNotNull(StringBuilder blurb, String desc, String str, String append, boolean sufix) {
		if (str != null && !str.equals("")) {
			if (blurb.length() > 0)
				blurb.append("\n");
			String finalStr = desc + ": " + str;
			if (sufix)
				finalStr = finalStr + " " + append;
			else
				finalStr = append + " " + finalStr;
			blurb.append(finalStr);
		}
	}

	/**
	 * Also skips a value equal to nullString, so a sentinel value can hide the line.
	 */
	public void appendIfNotNull(StringBuilder blurb, String desc, String str, String nullString) {
		if (str != null && !str.equals(nullString))
			appendIfNotNull(blurb, desc, str);
	}

	/**
	 * False is shown only when showFalse is set; true is always shown.
	 */
	public void appendIfNotNull(StringBuilder blurb, String desc, boolean b, boolean showFalse) {
		if (showFalse || b)
			appendIfNotNull(blurb, desc, Boolean.toString(b));
	}

	public void appendIfNotNull(StringBuilder blurb, String desc, boolean b) {
		appendIfNotNull(blurb, desc, b, false);
	}

	public String getTaskerValue(int resId) {
		return getTaskerValue(getString(resId));
	}

	public String getTaskerValue(String key) {
		return getTaskerValue(context, this, key);
	}
	
	public String getTaskerValueCheckTaskerVar(int resId) {
		return getTaskerValueCheckTaskerVar(getString(resId));
	}

	/**
	 * Like getTaskerValue, but an unreplaced %variable counts as unset.
	 */
	public String getTaskerValueCheckTaskerVar(String key) {
		return getTaskerValueString(context, this, key, true);
	}		

	/**
	 * Suffix that keeps a key's stored default apart from other preferences using the same key.
	 */
	private static final String DEFAULT_VALUE_SUFIX = "defaultValMan";
	/**
	 * Extra flagging an intent with no instance ID, set by setIsNewIntent; it makes string and
	 * array reads fall back to preference defaults.
	 */
	private static final String EXTRA_IS_NEW = "IS_NEW";

	/**
	 * Preference key holding the last message that getLastMessage returns.
	 */
	private static final String LAST_MESSAGE = "lastmessa";
	private static final String LAST_MESSAGE_TIME = "LAST_MESSAGE_TIME";

	/**
	 * Type codes stored in each Key; doForAllKeys and setVariablesToReplaceFromKeys compare
	 * against them.
	 */
	private int boolType = 0;
	private int stringType = 1;
	private int intType = 2;
	private int setType = 3;

	/**
	 * Order matters here: context must be set before any resource or preference call. The closing
	 * getPluginInstanceID and getPluginTypeID calls store a new random ID and the class name when
	 * they are absent. getConfigActivity and fillDefaultValues run before any subclass field
	 * initializers, so overrides must not read subclass fields.
	 */
	public IntentTaskerPlugin(Context context) {
		this.context = context;
		Class<?> clazz = getConfigActivity();
		if (clazz != null)
			setClass(context, clazz);
		setDefaultValues();
		getPluginInstanceID();
		getPluginTypeID();
	}
	
	protected IntentTaskerProperties getNewIntentTaskerProperties(){
		return null;
	}
	
	/**
	 * Created lazily by getProperties; null when getNewIntentTaskerProperties is not overridden.
	 */
	private IntentTaskerProperties properties;
	
	public synchronized IntentTaskerProperties getProperties(){
		if (properties == null)
			properties = getNewIntentTaskerProperties();
		return properties;
	}
	
	public Context getContext(){
		return context;
	}

	private List<Key> keyList;
	/**
	 * Intent passed to initFromIntent; getTaskerTimeout reads its timeout hint.
	 */
	protected Intent originalIntent;
	/**
	 * Cached result of AutoApps.isAlpha; null until first asked.
	 */
	private Boolean isAlpha;

	/**
	 * Copies only the blurb and the bundle from the intent. context stays unset, so only methods
	 * that need no resources or preferences apply to an instance built this way.
	 */
	public IntentTaskerPlugin(Intent intent) {
		setExtraStringBlurb(intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		setExtraBundle(intent);
	}

	/**
	 * Maps package names to display names, skipping packages not found among installed apps, and
	 * joins them as CSV; null when the installed-app list is unavailable.
	 */
	public String getAppsEntry(ArrayList<String> packageNames) {
		String result = null;
		InstalledApps installedApps = com.fenvolia.common.Util.getInstalledApps(context);
		if (installedApps != null){
			ArrayList<String> appsList = new ArrayList<String>();
			for(String app:packageNames){
				InstalledApp byPackage = installedApps.getByPackage(app);
				if (byPackage == null)
					continue;
				appsList.add(byPackage.getName());
			}
			result = com.fenvolia.common.Util.getCsvFromArrayList(appsList);
		}
		return result;
	}

	protected abstract Class<?> getConfigActivity();

	protected Context context;

	/**
	 * Flags the intent as new before copying, so reads fall back to defaults when it carries no
	 * instance ID.
	 */
	public IntentTaskerPlugin(Context context, Intent intent) {		
		this(context);
		setIsNewIntent(context,intent);
		initFromIntent(intent);
	}

	/**
	 * Default key source: delegates to the properties object when there is one; subclasses can
	 * override it or call the add*Key methods.
	 */
	protected void addKeysToList() {
		IntentTaskerProperties properties = getProperties();
		if (properties != null){
			properties.addKeysToList();
		}
	}

	/**
	 * Copies every registered key from the host intent's bundle into this plugin's bundle through
	 * the typed setters, so triggers fire and string keys join the replace list. Missing booleans
	 * read as their default or false, ints as -1, and arrays as an empty or default list.
	 */
	protected void initFromIntent(final Intent intent) {
		originalIntent = intent;
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String key) {
				String value = getTaskerValue(context, intent, key);
				setTaskerValue(key, value);
			}
		}, new Action<String>() {
			@Override
			public void run(String key) {
				boolean value = getTaskerValue(intent, key, false);
				setTaskerValue(key, value);
			}
		}, new Action<String>() {
			@Override
			public void run(String key) {
				int value = getTaskerValue(intent, key, -1);

				setTaskerValue(key, value);
			}

		}, new Action<String>() {

			@Override
			public void run(String key) {
				ArrayList<String> value = getTaskerValueArrayList(context, intent, key);
				setTaskerValue(key, value);
			}

		});
	}

	/**
	 * Registers only string and set keys for variable replacement, replacing the current list.
	 */
	public void setVariablesToReplaceFromKeys() {
		ArrayList<String> variables = new ArrayList<String>();
		for (Key key : getKeyList()) {
			if (!(key.type == stringType || key.type == setType)) {
				continue;
			}

			variables.add(key.code);
		}
		setVariablesToReplace(variables);
	}

	/**
	 * Runs the handler that matches each key's type. The ID checks at the end regenerate an
	 * instance or type ID when the copied values left one unset, since both ID keys are part of
	 * the key list and get overwritten by the copy.
	 */
	private void doForAllKeys(Action<String> doForStrings, Action<String> doForBools, Action<String> doForInts, Action<String> doForSets) {
		for (Key key : getKeyList()) {

			String stringKey = key.code;
			if (key.type == stringType) {
				doForStrings.run(stringKey);
				foundAny = true;
			} else if (key.type == boolType) {
				doForBools.run(stringKey);
				foundAny = true;
			} else if (key.type == intType) {
				doForInts.run(stringKey);
				foundAny = true;
			} else if (key.type == setType) {
				doForSets.run(stringKey);
				foundAny = true;
			}
		}		
		createPluginInstanceIDIfDoesntExist();
		createPluginTypeIDIfDoesntExist();
	}

	/**
	 * Reverse of toRegularIntent: reads top-level extras and stores them in the bundle through the
	 * typed setters.
	 */
	public void initFromRegularIntent(final Intent intent) {
		doForAllKeys(new Action<String>() {
			@Override
			public void run(String key) {
				String value = intent.getStringExtra(key);
				setTaskerValue(key, value);
			}
		}, new Action<String>() {
			@Override
			public void run(String key) {
				boolean value = intent.getBooleanExtra(key, false);
				setTaskerValue(key, value);
			}
		}, new Action<String>() {
			@Override
			public void run(String key) {
				int value = intent.getIntExtra(key, -1);

				setTaskerValue(key, value);
			}

		}, new Action<String>() {

			@Override
			public void run(String key) {
				// Set keys accept either a String[] or an ArrayList extra, and become an empty
				// list when neither is present.
				String[] stringArrayExtra = intent.getStringArrayExtra(key);
				ArrayList<String> value;
				if (stringArrayExtra != null) {
					value = new ArrayList<String>();
					Collections.addAll(value, stringArrayExtra);

				} else
					value = intent.getStringArrayListExtra(key);
				if (value == null)
					value = new ArrayList<String>();
				setTaskerValue(key, value);
			}

		});		
	}

	/**
	 * A null or malformed URI leaves the settings as the constructor set them.
	 */
	protected void initFromStringIntent(String intentUri) {
		if (intentUri != null) {
			try {
				Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
				initFromRegularIntent(intent);
			} catch (URISyntaxException e) {

			}
		}
	}

	/**
	 * isRegularIntent chooses between reading the BUNDLE extra and reading plain extras; unlike
	 * the two-argument constructor, this one does not flag the intent as new.
	 */
	public IntentTaskerPlugin(Context context, Intent intent, boolean isRegularIntent) {
		this(context);
		if (!isRegularIntent) {
			initFromIntent(intent);
		} else {
			initFromRegularIntent(intent);
		}
	}

	/**
	 * Restores settings saved by storeUri under the given preference key.
	 */
	public IntentTaskerPlugin(Context context, String prefKeyWithIntentUri) {
		this(context);
		String intentUri = Preferences.getScreenPreference(context, prefKeyWithIntentUri);
		initFromStringIntent(intentUri);
	}

	/**
	 * Built once: subclass keys from addKeysToList, then the instance and type ID string keys. The
	 * field is assigned before addKeysToList runs, so add*Key calls made from it append to the
	 * same list instead of recursing.
	 */
	private List<Key> getKeyList() {
		if (keyList == null) {
			keyList = new ArrayList<Key>();
			addKeysToList();
			addStringKey(R.string.config_tasker_plugin_instance_id);
			addStringKey(R.string.config_tasker_plugin_type_id);			
		}
		return keyList;
	}

	public void addBooleanKey(int resId) {
		getKeyList().add(new Key(getString(resId), boolType));
	}

	public void addStringKey(int resId) {
		getKeyList().add(new Key(getString(resId), stringType));
	}

	public void addSetKey(int resId) {
		getKeyList().add(new Key(getString(resId), setType));
	}

	public void addIntKey(int resId) {
		getKeyList().add(new Key(getString(resId), intType));
	}

	public void addBooleanKey(String name) {
		getKeyList().add(new Key(name, boolType));
	}

	public void addStringKey(String name) {
		getKeyList().add(new Key(name, stringType));
	}

	public void addSetKey(String name) {
		getKeyList().add(new Key(name, setType));
	}

	public void addIntKey(String name) {
		getKeyList().add(new Key(name, intType));
	}

	/**
	 * Only an intent without an instance ID is marked; one that already has an ID is left
	 * unchanged.
	 */
	public static void setIsNewIntent(Context context, Intent intent) {
		String pluginInstanceId = IntentTaskerPlugin.getTaskerValue(context, intent, context.getString(R.string.config_tasker_plugin_instance_id));
		if (pluginInstanceId == null)
			intent.putExtra(EXTRA_IS_NEW, true);
	}

	/**
	 * Generates a random UUID on the first call and stores it, so later calls return the same ID.
	 */
	public String getPluginInstanceID() {
		String id = getTaskerValue(R.string.config_tasker_plugin_instance_id);
		if (id == null){
			id = UUID.randomUUID().toString();
			setPluginInstanceId(id);
		}	
		return id;
	}
	
	public void setPluginInstanceId(String id){
		setTaskerValue(R.string.config_tasker_plugin_instance_id, id);
	}
	
	/**
	 * Defaults to the runtime class's name, which isOfType compares against.
	 */
	public String getPluginTypeID() {
		String type = getTaskerValue(R.string.config_tasker_plugin_type_id);
		if (type == null){
			type = getTypeName(getClass());
			setPluginTypeId(type);
		}
		return type;
	}
	
	public void setPluginTypeId(String id){
		setTaskerValue(R.string.config_tasker_plugin_type_id, id);
	}	
	
	
	public void createPluginInstanceIDIfDoesntExist() {
		getPluginInstanceID();
	}
	
	public void createPluginTypeIDIfDoesntExist() {
		getPluginTypeID();
	}


	public boolean foundAnyKeys() {
		return foundAny;
	}

	public static String getLastMessage(Context context) {
		return Preferences.getScreenPreference(context, LAST_MESSAGE);
	}

	protected String getVarNamePrefix() {
		return null;
	}
	
	protected ArrayList<String> getOnlyAddTheseTaskerVariables(){
		return null;
	}

	/**
	 * Cached after the first check.
	 */
	protected boolean isAlpha() {
		if (isAlpha == null)
			isAlpha = AutoApps.isAlpha(context);
		return isAlpha;
	}

	public String getFieldsToGetEntry() {

		return null;
	}

	public ArrayList<TaskerVariableClass> getTaskerVariables() {

		return null;
	}

	public ArrayList<String> getFieldsToGet() {

		return null;
	}

	public void setFieldsToGet(ArrayList<String> value) {

	}

	public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {

		return null;
	}

	/**
	 * Records OK as the last message for the edit activity, then broadcasts REQUEST_QUERY naming
	 * that activity, with the condition's extras and a pass-through message ID.
	 */
	public static void RequestQuerySetOk(final Context context, Class<?> editActivityClass, IntentTaskerConditionMatch conditionMatch){
		Util.setLastPluginMessage(context, "OK", editActivityClass);
		Intent intentRequest =
				new
				Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.
				putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY",
						editActivityClass.getName());
		conditionMatch.applyToIntent(intentRequest);
		TaskerPlugin.Event.addPassThroughMessageID(intentRequest);
		context.sendBroadcast(intentRequest);
	}
	
	/**
	 * Same request without condition data; returns the pass-through message ID added to the
	 * broadcast.
	 */
	public static int RequestQuerySetOk(final Context context, Class<?> editActivityClass) {
		Util.setLastPluginMessage(context, "OK", editActivityClass);
		Intent intentRequest =
				new
				Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.
				putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY",
						editActivityClass.getName());
		int messageID = TaskerPlugin.Event.addPassThroughMessageID(intentRequest);		
		context.sendBroadcast(intentRequest);
		return messageID;
	}
	
	/**
	 * Pending requests shared by all callers; synchronizing on this list also guards
	 * requestOkQueueThread.
	 */
	private static LinkedList<RequestQuery> requestOkQueue = new LinkedList<RequestQuery>();
	private static Thread requestOkQueueThread;
	/**
	 * Shared formatters for the friendly date and time variables; in an English locale sdfTime
	 * shows 14:05 as 02:05 PM.
	 */
	private static DateFormat sdf = SimpleDateFormat.getDateInstance();
	private static DateFormat sdfTime = new SimpleDateFormat("hh:mm a");
	private static Boolean sendingMessage = false;
	
	/**
	 * Queues the request and starts a drain thread only when none is running, so requests arriving
	 * in a burst are sent one at a time.
	 */
	public static void RequestQuerySetOk(final Context context, RequestQuery requestQuery){		
		boolean isThreadStarted=false;
		synchronized (requestOkQueue) {
			requestOkQueue.add(requestQuery);
			if (requestOkQueueThread != null)
				isThreadStarted = true;
			if (!isThreadStarted){
				// Drains the queue one request every 3 seconds, then clears itself when empty
				requestOkQueueThread = new Thread(){
					@Override
					public void run() {
						while(true){
							RequestQuery requestQuery;
							try {
								synchronized (requestOkQueue) {
									requestQuery = requestOkQueue.removeFirst();
								}
								// isSetOk decides whether the OK message is recorded before the
								// query is broadcast.
								if (requestQuery.isSetOk())
									requestOk(context, requestQuery.getClazz());
								else
									RequestQuery(context, requestQuery.getClazz());
								try {
									// The 3-second pause spaces consecutive broadcasts; an
									// interrupt only cuts it short.
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									
								}
							} catch (NoSuchElementException e) {
								// The thread reference is cleared under the lock so that the next
								// call starts a new drain thread. A request added since the empty
								// check is drained first.
								synchronized (requestOkQueue) {
									if (!requestOkQueue.isEmpty())
										continue;
									requestOkQueueThread = null;
								}
								break;
							}
						}
					}
				};
				requestOkQueueThread.start();
			}
		}
	}
	
	private static void requestOk(Context context, Class<?> editActivityClass){
		Util.setLastPluginMessage(context, "OK", editActivityClass);
		RequestQuery(context, editActivityClass);	
	}
	
	public static void RequestQuery(Context context, Class<?> editActivityClass){
		RequestQuery(context, editActivityClass, null);
	}
	
	/**
	 * Adds a pass-through message ID to every request, and the extra data only when it is given.
	 */
	public static void RequestQuery(Context context, Class<?> editActivityClass, Bundle passthroughData){
		Intent intentRequest =
				new
				Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
				.
				putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY",
						editActivityClass.getName());
		TaskerPlugin.Event.addPassThroughMessageID(intentRequest);		
		if (passthroughData != null)		
			TaskerPlugin.Event.addPassThroughData(intentRequest, passthroughData);
		context.sendBroadcast(intentRequest);
	}	

	/**
	 * Logs an analytics event and posts a notification whose action opens the app's store listing
	 * in an activity.
	 */
	protected void notifyAlphaNotSubscribed() {
		Analytics.trackEvent(context, "Alpha", "Used While Not Subscribed", context.getPackageName());
		Intent openAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvolia.autoappshub"));

		new NotificationInfo(context).setId("alphanotsubscribed").setTitle("Alpha AutoApps").setText("To use an Alpha AutoApp you need to be subscribed to the 'AutoApps' app. Touch to get it now.")
				.setAction(openAppIntent).setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity).notifyAutomaticType();
	}

	public boolean isLicensedAlpha() {
		return !com.fenvolia.common.billing.Util.isLite(context, false, null, null, null);
	}

	/**
	 * Parses the last stored message from preferences.
	 */
	protected HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> varsAndValues, String messageVar, String commandVar, String paramsPrefix) {
		String lastMessageString = getLastMessage(context);
		return fillLocalVarsAndValues(lastMessageString, varsAndValues, messageVar, commandVar, paramsPrefix);
	}

	/**
	 * Puts the message in messageVar and the command parameters in paramsPrefix1, paramsPrefix2
	 * and so on. A single command part goes to commandVar, and several go to commandVar1,
	 * commandVar2 and so on. A null parse leaves the map as it was.
	 */
	protected HashMap<String, String> fillLocalVarsAndValues(String lastMessageString, HashMap<String, String> varsAndValues, String messageVar, String commandVar, String paramsPrefix) {
		MessageAndCommand mc = Util.getMessageAndCommand(lastMessageString);
		if (mc != null) {
			varsAndValues.put(messageVar, mc.getMessage());
			int count = 1;
			for (String param : mc.getCommandParams()) {
				varsAndValues.put(paramsPrefix + count, param);
				count++;
			}
			if (mc.getCommand().size() == 1)
				varsAndValues.put(commandVar, mc.getCommand().get(0));
			else if (mc.getCommand().size() > 1) {
				for (int i = 0; i < mc.getCommand().size(); i++) {
					varsAndValues.put(commandVar + (i + 1), mc.getCommand().get(i));
				}
			}
		}
		return varsAndValues;
	}

	public String getEntryFromListValue(int resIdValues, int resIdEntries, String value) {
		return getEntryFromListValue(context, resIdValues, resIdEntries, value);
	}

	/**
	 * Same parallel-array lookup as getValueDescription, returning null for a null or unknown
	 * value.
	 */
	public static String getEntryFromListValue(Context context, int resIdValues, int resIdEntries, String value) {
		if (value == null)
			return null;
		String[] values = context.getResources().getStringArray(resIdValues);
		String[] entries = context.getResources().getStringArray(resIdEntries);
		for (int i = 0; i < values.length; i++) {
			String lookedUpValue = values[i];
			if (lookedUpValue.equals(value)) {
				return entries[i];
			}
		}
		return null;
	}
	
	protected String getEntryFromListValue(int resIdValues, int resIdEntries, ArrayList<String> value){
		return getEntryFromListValue(resIdValues, resIdEntries, value, ",");
	}
	/**
	 * Collects the entry of each value present in the list, in resource order rather than list
	 * order: values {a,b,c}, entries {A,B,C} and list [c,a] give A,C. Null or empty input gives
	 * null, and a list with no known values gives an empty string.
	 */
	protected String getEntryFromListValue(int resIdValues, int resIdEntries, ArrayList<String> value, String separator){
		if (value == null || value.size() == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		String[] values = context.getResources().getStringArray(resIdValues);
		String[] entries = context.getResources().getStringArray(resIdEntries);
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			String lookedUpValue = values[i];
			if (value.contains(lookedUpValue)) {
				if (count > 0)
					sb.append(separator);
				sb.append(entries[i]);
				count++;
			}
		}
		return sb.toString();
	}


}
