/*
 * Answers Tasker condition query broadcasts: it builds the condition intent through the factory,
 * decides whether the condition holds, and sets a result code of 16 when satisfied, 18 when the
 * intent handled the query itself, and 17 otherwise, before finishing. The work runs on a new
 * thread when asyncResult is set and on the calling thread otherwise. Static flags record whether
 * queries are arriving, so isLastQueryMoreThanMilisecondsAgo can tell callers whether any
 * conditions exist. Static helpers list @TaskerVariable methods by reflection, and others store
 * and match the last message and target in preferences and databases.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Preferences;
import com.fenvolia.common8.Api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public abstract class BroadcastReceiverQuery extends
		BroadcastReceiverTasker<IntentTaskerConditionPlugin> {
		/**
		 * Preference key under which the last received message is stored.
		 */
		private static final String LAST_MESSAGE = "lastmessa";
		/**
		 * Sentinel written as a condition's last message to mark it consumed; isLastMessageValid
		 * compares against it.
		 */
		private static String invalid_message = "WTF@£@£1§1@€1€€@£}}]";
		private static String eventStatusPref = "invalidMessagePref";
		/**
		 * Passed to isMessageMatch as the invalid-message value when matching against the last
		 * message.
		 */
		private static final String invalidMessage = "$%&/%#/&#%#$%##";
		/**
		 * Starts at 16 and is overwritten by the handlers; setResultIntent sends it early and
		 * onReceive sends the final value.
		 */
		protected int resultCode = 16;
		private IntentTaskerConditionPlugin taskerIntent;
	
		/**
		 * Time of the last query received, in milliseconds since the epoch.
		 */
		private static long lastQuery;
		private static boolean noConditions = false;
		private static boolean waitingForQuery;
	
		public static boolean areThereConditions() {
			return !noConditions;
		}
	
		/**
		 * Marks a query as expected and schedules a check through doAfterSeconds with a delay of
		 * 2; if onReceive has not cleared waitingForQuery by then, noConditions becomes true.
		 * While noConditions is true no check is scheduled, and only a received query resets it.
		 */
		public static void setWaitingForQuery() {
			waitingForQuery = true;
			if (!noConditions)
				com.fenvolia.common.Util.doAfterSeconds(2, new Runnable() {
					
					@Override
					public void run() {
						if (waitingForQuery)
							noConditions = true;
					}
				}, true);
		}
	
		/**
		 * Returns true at once when no conditions are known, false while a query is awaited, and
		 * otherwise compares elapsed time: a query 10000 ms ago checked against 5000 gives true.
		 */
		public static boolean isLastQueryMoreThanMilisecondsAgo(
				int miliseconds) {
			if (noConditions) {
				return true;
			}
			if (waitingForQuery) {
				return false;
			}
			return new Date().getTime() - lastQuery > miliseconds;
		}
		IntentTaskerConditionPluginFactory factory;
		private Intent originalIntent;
		
		@TargetApi(11)
		@Override
		public void onReceive(final Context context, final Intent intent) {
			super.onReceive(context, intent);
			Thread thread = new Thread(){
				@Override
				public void run() {
						BroadcastReceiverQuery.this.originalIntent = intent;
						// Recording the time and clearing both flags marks that a query arrived,
						// so a pending 2-second check will not set noConditions.
						lastQuery = new Date().getTime();
						waitingForQuery = false;
						noConditions = false;
						int requestId = TaskerPlugin.Event
								.retrievePassThroughMessageID(originalIntent);
						Log.v("LASTMESSAGEQUERY", "Request Id: " + requestId);
						// setResultIntent also sets the message id on the intent and sends the
						// current resultCode before any handler runs.
						final IntentTaskerConditionPlugin taskerIntent = setResultIntent(context,
								intent, requestId);
						if (taskerIntent==null) {
							// Hands the broadcast back unanswered before failing.
							finishAsync();
							throw new TaskerIntentException("Type "+IntentTaskerPlugin.getTaskerIntentType(context, intent)+" not being created.");
						}
						BroadcastReceiverQuery.this.taskerIntent = taskerIntent;
						// A true return means the intent dealt with the query itself; the three
						// handlers are then skipped and the code becomes 18.
						boolean handled = onReceiveSpecific(context,taskerIntent,originalIntent);
						if (!handled){
							// Real Tasker events are checked first, then plugins that are events
							// by their own flag, then plain conditions.
							if (taskerIntent.isTaskerEvent()){
								handleTaskerEvent(context,intent,taskerIntent);
							}
							else if(isEventPlugin(taskerIntent)){
								handleFakeEvent(context,taskerIntent);
							}
							else {
								handleNonEvent(context,taskerIntent);
							}
						}
						else{
							resultCode = 18;
						}
						setResultCodeAsync(resultCode);
						finishAsync();
				}
			};
					
			// Only move to a background thread when the result can be delivered asynchronously
			if(asyncResult!=null) 
				thread.start();
			else
				thread.run();
		}
		
		/**
		 * Analytics records the query only when the condition is satisfied.
		 */
		public void handleNonEvent(Context context, IntentTaskerConditionPlugin taskerIntent) {
			boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context,taskerIntent);
			if (conditionSatisfied)
				Analytics.trackBroadcastReceiverTasker(context,this, taskerIntent,"non-event");
		}
	
	
		/**
		 * Emulates an event from a stored last message. A valid message is checked, and on success
		 * it is overwritten with the sentinel so it cannot satisfy the condition twice, and
		 * requestQuery asks for a new query. A missing or invalid message gives 17 and rewrites
		 * the sentinel.
		 */
		public void handleFakeEvent(Context context, IntentTaskerConditionPlugin taskerIntent) {
			boolean messageIsValid = isLastMessageValid(context,taskerIntent);
			if (messageIsValid) {
				boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context,taskerIntent);
				if (conditionSatisfied) {
					setLastMessageInvalid(context,taskerIntent);
					requestQuery();
					Analytics.trackBroadcastReceiverTasker(context, this,taskerIntent,"fake-event");
				}
			} else {
				setLastMessageInvalid(context,taskerIntent);
				resultCode = 17;
			}
		}
	
	
		public void handleTaskerEvent(Context context, Intent intent,
				IntentTaskerConditionPlugin taskerIntent) {
			int requestId = TaskerPlugin.Event
					.retrievePassThroughMessageID(intent);
			// A request id of -1 means the query carries no pass-through message id, so it was not
			// set off by this plugin's event and answers 17.
			boolean isEvent = requestId != -1;
			if (isEvent) {
				boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context,taskerIntent);
				if (conditionSatisfied)
					Analytics.trackBroadcastReceiverTasker(context, this,taskerIntent,"event");
			} else {
				resultCode = 17;
			}
		}
		
		public Intent getOriginalIntent(){
			return originalIntent;
		}
	
	
		/**
		 * Sets resultCode to 16 or 17 and sets variables only when the condition holds, so an
		 * unsatisfied query passes no variables.
		 */
		private boolean setResultCodeFromConditionSatisfied(Context context,
				IntentTaskerConditionPlugin taskerIntent) {
			boolean conditionSatisfied = isConditionSatisfied(context,taskerIntent);
			resultCode = conditionSatisfied ? 16
					: 17;
	
			if (conditionSatisfied){
				setVars(context, taskerIntent);
			}
			return conditionSatisfied;
		}
	
		private void requestQuery() {
			IntentTaskerActionPlugin.RequestQuery(context, getConfigActivity());
		}
	
	
		private boolean isEventPlugin(IntentTaskerConditionPlugin taskerIntent) {
			return taskerIntent.isEvent();
		}
	
	
		/**
		 * Override point for subclasses; by default it defers to the intent's own check.
		 */
		protected boolean isConditionSatisfied(Context context,
				IntentTaskerConditionPlugin taskerIntent) {
			return taskerIntent.isConditionSatisfiedBase();
		}
	
		protected String getEventStatus(Context context) {
			return Preferences.getScreenPreference(context, eventStatusPref);
		}
	
		protected void setLastMessage(Context context,IntentTaskerConditionPlugin taskerIntent,
				String message) {
			// The row is keyed by plugin instance ID and config activity, the same pair that
			// isLastMessageValid reads.
			TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
			TaskerConditionID taskerConditionId = new TaskerConditionID(taskerIntent.getPluginInstanceID(), message,taskerIntent.getConfigActivity());
			db.setLastMessage(taskerConditionId);
		}
	
	
		protected void setLastMessageInvalid(Context context, IntentTaskerConditionPlugin taskerIntent) {
			setLastMessage(context,taskerIntent,invalid_message);
		}
	
	
		protected boolean isLastMessageValid(Context context,IntentTaskerConditionPlugin taskerIntent) {
			TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
			TaskerConditionID conditionId = db.getLastMessage(taskerIntent.getPluginInstanceID(), taskerIntent.getConfigActivity());
			// Nothing stored counts as invalid, as does the sentinel.
			return conditionId!=null && !invalid_message.equals(conditionId.getLastMessage());
		}
		private Class<?> getConfigActivity(){
			return getTaskerIntent().getConfigActivity();
		}
	
		private boolean onReceiveSpecific(Context context,
				IntentTaskerConditionPlugin taskerIntent, Intent originalIntent) {
			return taskerIntent.onCalledByBroadcastReceiverQuery(originalIntent);
		}
	
		protected IntentTaskerConditionPlugin setResultIntent(Context context, Intent intent,
				int messageId) {
			IntentTaskerConditionPlugin taskerIntent = getIntentFactoryNotNull().get(intent);
			if (taskerIntent==null) return null;
			taskerIntent.setMessageId(messageId);
			setResultCodeAsync(resultCode);
			return taskerIntent;
		}
	
		public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context,
				String prefix, T lastUpdate,boolean resolveComplexVars) {
			return getTaskerVariableClasses(context, prefix, lastUpdate, resolveComplexVars, null);				
		}
	
		/**
		 * Only the runtime class of lastUpdate is used, not its values; a null lastUpdate gives an
		 * empty list.
		 */
		public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context,
				String prefix, T lastUpdate, boolean resolveComplexVars, Object objectWithVariableName) {
			ArrayList<TaskerVariableClass> taskerVariablesClasses = new ArrayList<TaskerVariableClass>();
			if (lastUpdate!=null){
				Class<?> clazz = lastUpdate.getClass();
				taskerVariablesClasses.addAll(getTaskerVariableClassesFromClass(context, prefix, clazz, resolveComplexVars, objectWithVariableName));
			}				
			return taskerVariablesClasses;
		}
	
		
	
		public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(
				Context context, String prefix, Class<?> clazz, boolean resolveComplexVars) {
			return getTaskerVariableClassesFromClass(context, prefix, clazz, resolveComplexVars, null);
		}
		
		public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(
				Context context, String prefix, Class<?> clazz, boolean resolveComplexVars, Object objectWithVariableName) {
			ArrayList<TaskerVariableClass> taskerVariablesClasses = getVars(context, prefix, clazz, null, resolveComplexVars, objectWithVariableName);
			// Sorts by label with String.compareTo, which is case-sensitive, so uppercase labels
			// sort before lowercase ones.
			Collections.sort(taskerVariablesClasses, new Comparator<TaskerVariableClass>() {
	
				@Override
				public int compare(TaskerVariableClass lhs,
						TaskerVariableClass rhs) {
					return lhs.getLabel().compareTo(rhs.getLabel());
				}
			});
			return taskerVariablesClasses;
		}
		
	
		public static <T> ArrayList<String> getVarNames(Context context,
				String prefix, Class<T> cls) {
			return getVarNames(context, prefix, cls, null);
		}
	
		public static <T> ArrayList<String> getVarNames(Context context,
				String prefix, Class<T> cls, ArrayList<String> onlyAddThese) {
			return getVarNames(context, prefix, cls, onlyAddThese, false);
		}
	
		public static <T> ArrayList<String> getVarNames(Context context,
				String prefix, Class<T> cls, ArrayList<String> onlyAddThese,
				boolean multiple) {
			ArrayList<String> varNames = new ArrayList<String>();
			ArrayList<TaskerVariableClass> vars = getVars(context, prefix, cls,
					onlyAddThese, true, null);
			// With multiple set, each variable is flagged before its toString() form is collected.
			for (TaskerVariableClass var : vars) {
				if (multiple)
					var.setMultiple(true);
				varNames.add(var.toString());
			}
			return varNames;
		}
	
		public static <T> ArrayList<TaskerVariableClass> getVars(Context context,
				String prefix, Class<T> cls) {
			return getVars(context, prefix, cls, null);
		}
	
		public static <T> ArrayList<TaskerVariableClass> getVars(Context context,
				String prefix, Class<T> cls, ArrayList<String> onlyAddThese) {
			return getVars(context, prefix, cls, onlyAddThese, true, null);
		}
	
		/**
		 * Drops variables outside their min/max API range. With resolveComplexVars, a calendar
		 * variable is expanded by addCalendarVariablesToActivityResult, which also gets the
		 * filter. Any other variable is kept when onlyAddThese is null or contains its name.
		 */
		public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String prefix,
				Class<T> cls, ArrayList<String> onlyAddThese, boolean resolveComplexVars, Object objectWithVariableName) {
			ArrayList<Method> methods = getMethodsFromLastUpdateType(cls);
			ArrayList<TaskerVariableClass> vars = new ArrayList<TaskerVariableClass>();
			for (Method method : methods) {
				TaskerVariableClass taskerVariable = new TaskerVariableClass(context, method.getAnnotation(TaskerVariable.class), prefix, method, objectWithVariableName);
				if (Api.isMin(taskerVariable.getMinApi()) && Api.isMax(taskerVariable.getMaxApi())){
					if (taskerVariable.isCalendar() && resolveComplexVars)
						IntentTaskerPlugin.addCalendarVariablesToActivityResult(vars, taskerVariable,onlyAddThese);
					else if (onlyAddThese==null || onlyAddThese.contains(taskerVariable.getName()))
						vars.add(taskerVariable);
				}
			}
			return vars;
		}
	
		private static <T> ArrayList<Method> getMethodsFromLastUpdateType(
				Class<T> cls) {
			ArrayList<Method> methods = new ArrayList<Method>();
			if (cls != null) {
				// getMethods() returns public methods only, inherited ones included, so non-public
				// annotated methods are never listed.
				Method[] allMethods = cls.getMethods();
				for (Method method : allMethods) {
					if (method.isAnnotationPresent(TaskerVariable.class))
						methods.add(method);
				}
			}
			return methods;
		}
		
		public HashMap<String, String> fillLocalVarsAndValues(HashMap<String, String> varsAndValues, String messageVar, String commandVar, String paramsPrefix){
			return fillLocalVarsAndValues(context, varsAndValues, messageVar, commandVar, paramsPrefix);
		}
		
		/**
		 * Splits the stored last message and writes the parts into the given map, which is changed
		 * and returned. Parameters go under paramsPrefix1, paramsPrefix2 and so on. A single
		 * command goes under commandVar itself, while several are numbered: commands [a, b] with
		 * commandVar "cmd" give cmd1=a and cmd2=b. When the message cannot be split, the map is
		 * returned unchanged.
		 */
		public static HashMap<String, String> fillLocalVarsAndValues(Context context,HashMap<String, String> varsAndValues,String messageVar,String commandVar, String paramsPrefix) {
			
			String lastMessage = getLastMessage(context);
			MessageAndCommand messageAndCommand = Util.getMessageAndCommand(lastMessage);
			if (messageAndCommand!=null) {
				varsAndValues.put(messageVar, messageAndCommand.getMessage());
				int lc = 1;
				for (String param : messageAndCommand.getCommandParams()) {
					varsAndValues.put(paramsPrefix+lc, param);
					lc++;
				}
				if (messageAndCommand.getCommand().size()==1){
					varsAndValues.put(commandVar, messageAndCommand.getCommand().get(0));
				}
				else if (messageAndCommand.getCommand().size()>0){
					for (int i = 0; i < messageAndCommand.getCommand().size(); i++) {
						varsAndValues.put(commandVar+(i+1), messageAndCommand.getCommand().get(i));
					}
				}
			}
			return varsAndValues;
		}
	
		public static String getLastMessage(Context context) {
			return Preferences.getScreenPreference(context, LAST_MESSAGE);
		}
		
		public static void setLastMessage(Context context,String lastMessage,Class<?> classe){
			Preferences.setScreenPreference(context, LAST_MESSAGE, lastMessage);
			Util.setLastPluginMessage(context,lastMessage, classe);
		}
	

		public IntentTaskerConditionPlugin getTaskerIntent() {
			return taskerIntent;
		}
		
		public static final String LAST_TARGET = "lasttarget";
		
		public String getLastTarget(){
			return Preferences.getScreenPreference(context, LAST_TARGET  );
		}
		
		public void setLastTarget( String target){
			setLastTarget(context,target);
		}
		
		public static void setLastTarget(Context context, String target){
			Preferences.setScreenPreference(context, LAST_TARGET , target);
		}
		
		/**
		 * Updates the targets database, the last-message preference and the last target together,
		 * so isConditionSatisfiedWithTarget sees a consistent message and target.
		 */
		public static void setLastMessageWithTarget(Context context,String message, String target, Class<?> configActivity){
			TargetsDB db = TargetsDB.getHelper(context);
			db.updateLastMessages(message);
			setLastMessage(context,message,configActivity);
			setLastTarget(context,target);
		}
		
		/**
		 * The live match result counts only when the condition's target is the one that sent last,
		 * and it is then stored as status 1 or 0. For any other target, that target's stored
		 * status is replayed, or false when none is stored. With no target, an instant condition
		 * is rejected when the last message came with a target.
		 */
		protected boolean isConditionSatisfiedWithTarget(
				Context context, TaskerIntent taskerIntent, boolean isInstant, String targetString,
				String message, boolean exact, boolean caseInsensitive,
				boolean regex) {
			TargetsDB db = TargetsDB.getHelper(context);
			
			String lastMessage = getLastMessage(context);
			String lastTarget = getLastTarget();
			boolean messageAccepted = com.fenvolia.common.Util
					.isMessageMatch(context, lastMessage, message,
							invalidMessage, exact, caseInsensitive,
							regex);
			if (targetString != null && !targetString.equals("")) {
				if (targetString.equals(lastTarget)) {
					Target target = new Target();
					target.setId(targetString);
					target.setLastStatus(messageAccepted ? 1 : 0);
					db.setCurrentStatus(target);
				} else {
					Target target = db.getLastStatus(targetString);
					if (target != null)
						messageAccepted = target.getLastStatus() == 1;
					else
						messageAccepted = false;
				}
			} else {
				if (isInstant) {
					if (lastTarget != null && !lastTarget.equals(""))
						messageAccepted = false;
				}
			}
			return messageAccepted;
		}
	}
