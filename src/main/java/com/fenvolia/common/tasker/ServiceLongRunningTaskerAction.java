/*
 * Runs a plugin action inside an Android Service on a background thread and reports the outcome
 * through TaskerPlugin.Setting.signalFinish. onStartCommand builds an IntentTaskerActionPlugin
 * with the subclass's factory and then starts a thread that calls fireTaskerIntent. A non-null
 * result from fireBase is signalled at once; a null result means the action is asynchronous, so
 * the callback variant of fireBase is called with an Action that signals later. Exceptions thrown
 * while firing go to notifyException and are reported as a failed result.
 */
package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func3;

import java.util.HashMap;

public abstract class ServiceLongRunningTaskerAction extends Service {
	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context);	
	/**
	 * Created lazily by getIntentFactoryNotNull and kept for the life of this service instance.
	 */
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory ;
	protected Context context;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		int returnValue = super.onStartCommand(intent, flags, startId);

		// The system can deliver a null intent when it restarts a service, and there is then
		// nothing to fire.
		if (intent == null) return returnValue;
		// Must be set before getIntentFactoryNotNull, because the factory is first built with this
		// context.
		context = this;

		final IntentTaskerActionPlugin taskerIntent = getIntentFactoryNotNull().get(intent);

		// Firing runs off the main thread so that a long action does not block onStartCommand.
		Thread threadRunTasker = new Thread(){
			public void run(){
				try {
					fireTaskerIntent(taskerIntent);
				} catch (Exception ex) {
					notifyException(ex);
					// Turning the exception into a failed ActionFireResult still signals a finish,
					// so the caller gets a result even on failure.
					signalFinish(taskerIntent, new ActionFireResult(ex));
				}	
			}
		};
		threadRunTasker.start();

		return returnValue;
	}
	protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory == null) factory = getIntentFactory(context);
		return factory;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void signalFinish(Context context, final IntentTaskerActionPlugin taskerIntent, final ActionFireResult result) {
		if (taskerIntent == null) return;
		// Builds the variables sent back with the finish signal: the plugin's own local variables,
		// plus "errmsg" and "err" on failure when those values are present. A null taskerIntent
		// returns before anything is sent.
		TaskerPlugin.Setting.signalFinish(context, taskerIntent.originalIntent, result.getFinishResultCode(), BroadcastReceiverTasker.updateTaskerVars(context, taskerIntent, new Func3<Context, Intent, HashMap<String, String>>() {			
			@Override
			public HashMap<String, String> call(Context arg0, Intent arg1) throws Exception {
				HashMap<String, String> varsAndValues = new HashMap<String, String>();
				if (taskerIntent != null) {
					taskerIntent.fillLocalVarsAndValues(varsAndValues);
				}
				if (!result.success) {					
					if (result.errorMessage != null) varsAndValues.put("errmsg", result.errorMessage);
					if (result.getErrorCodeInt() != null) varsAndValues.put("err", result.getErrorCodeInt().toString());					
				}
				return varsAndValues;
			}
		}, false));

	}
	
	protected void signalFinish(final IntentTaskerActionPlugin taskerIntent, final ActionFireResult result) {
		signalFinish(context, taskerIntent, result);
		// After signalling, the service stops itself unless a subclass overrides
		// shouldStopOnSignalFinish.
		if (shouldStopOnSignalFinish()) stopSelf();
	}
	
	protected boolean shouldStopOnSignalFinish() {
		return true;
	}

	protected abstract void notifyException(Exception ex);

	public void fireTaskerIntent(IntentTaskerActionPlugin taskerIntent) {
		// A null return marks an asynchronous action, whose result arrives later through
		// getResultCallback.
		ActionFireResult actionFireResult = taskerIntent.fireBase();
		if (actionFireResult == null) {
			taskerIntent.fireBase(getResultCallback(taskerIntent));	
		} else { 
			signalFinish(taskerIntent, actionFireResult);
		}
	}

	public Action<ActionFireResult> getResultCallback(
			final IntentTaskerActionPlugin taskerIntent) {
		return new Action<ActionFireResult>() {	
			@Override
		    public void run(ActionFireResult result) {
				signalFinish(taskerIntent, result);
			}
		};		
	}
}
