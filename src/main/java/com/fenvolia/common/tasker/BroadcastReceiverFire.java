/*
 * Receives a Tasker plugin fire broadcast, builds the action intent through the factory, and runs
 * the action by starting a long-running service, starting a long-running activity, or firing it
 * directly. When the broadcast is ordered, the result code is set to pending for long-running
 * work. Otherwise it comes from the action's result, which fireBase() either returns at once or
 * delivers through a callback, and finishAsync() follows the code in either case. When it is
 * unordered, an action that needs an ordered broadcast is refused with a notification, and other
 * actions run with no result sent back. Paths that run the action record their route through
 * Analytics.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.NotificationInfo;

public abstract class BroadcastReceiverFire extends
        BroadcastReceiverTasker<IntentTaskerActionPlugin> {
	
		@Override
		public void onReceive(final Context context, final Intent intent) {
			super.onReceive(context, intent);			
			Log.v("TaskerPlugin",
					"Receiving Start: "+ intent.getStringExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT"));
			// The factory turns the incoming intent into the plugin's action intent; a null result
			// leads straight to finishAsync() with nothing run.
			final IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent);
			if (taskerIntent!=null){
				Class<?> longRunningService = taskerIntent.getLongRunningServiceClass(); 
				if (orderedBroadcast){
					if (taskerIntent.isLongRunning()){
						// The result is marked pending before the work is handed off, so the
						// broadcast can be finished right after the service or activity is
						// started.
						setResultCodeAsync(TaskerPlugin.Setting.RESULT_CODE_PENDING);
						Class<?> longRunningActivity = taskerIntent.getLongRunningActivityClass();
						// A service class takes precedence; the activity class is used only when
						// no service class is given.
						if (longRunningService!=null){
							startLongRunningService(context, intent, longRunningService);
							trackService(context,taskerIntent);
						}
						else {
							// The incoming intent, extras included, is redirected to the activity;
							// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
							// non-activity context, and setFlags replaces any flags the intent
							// already had.
							intent.setClass(context, longRunningActivity);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							trackActivity(context,taskerIntent);
						}
						finishAsync();
					}
					else {
						trackDirect(context,taskerIntent);
						final ActionFireResult actionFireResult = taskerIntent.fireBase();
						// A non-null result means the action completed synchronously; a null one
						// means the callback below sets the variables and the result code and then
						// finishes, so nothing may be finished here in that case.
						if (actionFireResult!=null){
							int resultCode = actionFireResult.getFinishResultCode();
							setVars(context, taskerIntent);
							setResultCodeAsync(resultCode);
							finishAsync();
						}
						else{
							taskerIntent.fireBase(new Action<ActionFireResult>() {
		
								@Override
								public void run(ActionFireResult result) {
									int resultCode = result.getFinishResultCode();
									setVars(context, taskerIntent);
									setResultCodeAsync(resultCode);
									finishAsync();
								}
								
							});
						}
					}
				}
				else {
					final int timeoutRequired = taskerIntent.isOrderedBroadcastRequired();
					// Any value other than NOT_SYNCHRONOUS_TIMEOUT is a required timeout in milliseconds. For
					// example, 30000 shows "more than 30 seconds". In that case nothing is fired.
					if (timeoutRequired != PreferenceActivitySingle.NOT_SYNCHRONOUS_TIMEOUT) {
						new NotificationInfo(context)
						    .setTitle("Can't run " + context.getString(R.string.app_name) + " action")
						    .setText("Please set timeout to more than " + timeoutRequired / 1000 + " seconds in the Tasker configuration.")
						    .notifyAutomaticType();
						finishAsync();
					} else {
						if (taskerIntent.isLongRunning()){
							setResultCodeAsync(TaskerPlugin.Setting.RESULT_CODE_PENDING);
							Class<?> longRunningActivity = taskerIntent.getLongRunningActivityClass();
							if (longRunningService!=null){
								startLongRunningService(context, intent, longRunningService);
								trackService(context,taskerIntent);
							}
							else {
								intent.setClass(context, longRunningActivity);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
								trackActivity(context,taskerIntent);
							}
							finishAsync();
						}
						else {
							trackDirect(context,taskerIntent);
							// An unordered broadcast carries no result back, so the callback is
							// empty and the broadcast is finished without waiting for the action
							// to complete.
							taskerIntent.fireBase(new Action<ActionFireResult>() {
			
								@Override
								public void run(ActionFireResult result) {
	
								}
								
							});
							finishAsync();
						}
					}
				}
			}
			else
				finishAsync();
		}

		public void trackDirect(Context context,
				IntentTaskerActionPlugin taskerIntent) {
			Analytics.trackBroadcastReceiverTasker(context, this,taskerIntent,"direct");
		}

		public void trackActivity(Context context,
				IntentTaskerActionPlugin taskerIntent) {
			Analytics.trackBroadcastReceiverTasker(context, this,taskerIntent,"activity");
		}

		public void trackService(Context context,
				IntentTaskerActionPlugin taskerIntent) {
			Analytics.trackBroadcastReceiverTasker(context, this,taskerIntent,"service");
		}
		
		/**
		 * Retargets the received intent at the service class before starting it, so the service
		 * gets the original Tasker extras.
		 */
		public void startLongRunningService(Context context, Intent intent,
				Class<?> longRunningService) {
			intent.setClass(context, longRunningService);
			context.startService(intent);
		}
	}
