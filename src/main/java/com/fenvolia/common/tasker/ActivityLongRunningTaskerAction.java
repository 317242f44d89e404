/*
 * Activity host that builds a Tasker action plugin from its launching intent through a
 * subclass-supplied factory and fires it. The plugin fires once: when the activity is recreated
 * after onSaveInstanceState set hasDoneAction, only the callback is attached again. A result from
 * the callback, or a failure when firing throws, goes to signalFinish. signalFinish closes the
 * activity and hands the result to ServiceLongRunningTaskerAction.signalFinish. Resume and
 * activity results are forwarded to the plugin.
 */
package com.fenvolia.common.tasker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;

public abstract class ActivityLongRunningTaskerAction extends Activity {

	private static final String hasDoneAction = "HAS_DONE_ACTION";
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> factory;
	private Intent originalIntent;
	protected IntentTaskerActionPlugin taskerIntent;
	protected Context context;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// On API 16 and later, a dim amount of zero keeps the screen behind this window from
		// darkening.
		if (Api.isMin(16))
			getWindow().setDimAmount(0.0f);
		originalIntent = getIntent();
		taskerIntent = instantiateTaskerIntent(originalIntent);
		Action<ActionFireResult> callback = new Action<ActionFireResult>() {

			@Override
			public void run(ActionFireResult result) {
				signalFinish(taskerIntent, result);

			}
		};
		// Fires only on a fresh start; after recreation the flag prevents a second run.
		if (savedInstanceState == null||!savedInstanceState.getBoolean(hasDoneAction))
		{
		try {
			taskerIntent.setCallback(callback);
			taskerIntent.fireBase(callback);
		} catch (Exception ex) {
			notifyException(ex);
			// A failure with no error code maps to RESULT_CODE_FAILED.
			signalFinish(taskerIntent, new ActionFireResult(false));
		}
		}
		else
		{
			taskerIntent.setCallback(callback);
		}
	}
	

	

	@Override
	protected void onResume() {
		super.onResume();
		taskerIntent.onActivityResume();
	}

	protected void notifyException(Exception ex) {
		com.fenvolia.common.Util.notifyException(context, ex);

	}

	protected abstract IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(
			Context context);

	/**
	 * The factory is created lazily on first use and then reused.
	 */
	private IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactoryNotNull() {
		if (factory == null)
			factory = getIntentFactory(this);
		return factory;
	}

	protected IntentTaskerActionPlugin instantiateTaskerIntent(Intent intent) {
		return getIntentFactoryNotNull().get(intent);
	}
	protected void signalFinish(IntentTaskerActionPlugin taskerIntent,
			ActionFireResult result) {
		finish();
		ServiceLongRunningTaskerAction.signalFinish(context, taskerIntent, result);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		taskerIntent.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(hasDoneAction, true);
	}
	
}
