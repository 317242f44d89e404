/*
 * Base broadcast receiver for plugin actions that reports results back to the plugin host.
 * onReceive must run first, because it stores the application context, records whether the
 * broadcast is ordered and, when Api.isMin(11) holds, takes a pending result through goAsync.
 * After that, result codes and variable bundles go to the pending result when there is one, and
 * otherwise to the receiver's own result. setVars first pushes any global variables through
 * Util.updateGlobalVars, then builds a bundle of local variables, each prefixed with "%", from the
 * plugin intent's fillLocalVarsAndValues. When a pending result exists, finishAsync must be called
 * once the work is done, or the broadcast stays open.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Func3;
import com.fenvolia.common8.Api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BroadcastReceiverTasker<TIntent extends IntentTaskerPlugin> extends BroadcastReceiver {
	/**
	 * Stays null when goAsync was not called, and then every *Async method writes to the
	 * receiver's own result instead.
	 */
	protected PendingResult asyncResult;
	/** isOrderedBroadcast() as it was before goAsync took the pending result away. */
	protected boolean orderedBroadcast;
    /**
     * Set in onReceive, so getIntentFactoryNotNull called before onReceive passes a null context
     * to getIntentFactory.
     */
    protected	Context context;

	@TargetApi(11)
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context.getApplicationContext();
		orderedBroadcast = isOrderedBroadcast();
        if (Api.isMin(11)) {
            asyncResult = goAsync();
        }
	}
	
	@TargetApi(11)
	public void finishAsync(){
		// Without a pending result there is nothing to finish, because the broadcast ends when
		// onReceive returns.
		if (asyncResult!=null)
			asyncResult.finish();
	}
	
	@TargetApi(11)
	public void setResultCodeAsync(int resultCode){
		if (asyncResult!=null)
			asyncResult.setResultCode(resultCode);
		else
			setResultCode(resultCode);
	}

	@TargetApi(11)
	public void setVariableBundleAsync(Bundle bundleVars){
		// A null bundle, such as the one returned when no local variables exist, leaves the result
		// extras untouched.
		if (bundleVars!=null) {
			if (asyncResult!=null)
				asyncResult.getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", bundleVars);
			else
				getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES", bundleVars);
		}
	}

	/**
	 * Created lazily on first use and kept for the life of this receiver instance.
	 */
	private IntentTaskerPluginFactory<TIntent> factory;
	protected IntentTaskerPluginFactory<TIntent> getIntentFactoryNotNull()
	{
		if (factory==null)
			factory = getIntentFactory(context);
		return factory;
	}
	
	protected abstract IntentTaskerPluginFactory<TIntent> getIntentFactory(Context context);
	
	@TargetApi(11)
	public void setVars(final Context context, final IntentTaskerPlugin taskerIntent) {
		updateGlobalVars(context, taskerIntent);
		Bundle bundleVars = updateTaskerVars(context, taskerIntent);
		setVariableBundleAsync(bundleVars);
	}

	/**
	 * Returns null when the callback gives null or an empty map. With addNullVariables false, the
	 * map {"count":"3", "":"x", "y":null} yields only "%count"="3". Any exception is passed to
	 * Util.notifyException, and whatever bundle was built so far is returned.
	 */
	public static Bundle updateTaskerVars(Context context, Intent taskerIntent, Func3<Context, Intent, HashMap<String, String>> getLocalVarAndValues, boolean addNullVariables) {
		Bundle bundle = null;
		try {
			HashMap<String, String> varsAndValues = getLocalVarAndValues.call(context, taskerIntent);
			if (varsAndValues!=null&& varsAndValues.size() > 0) {
				bundle = new Bundle();
				Set<Map.Entry<String, String>> entries = varsAndValues.entrySet();
				for (Map.Entry<String, String> entry : entries) {
					String var = entry.getKey();
					String value = entry.getValue();
					if (addNullVariables || (value != null && var != null && !var.equals("")))
						bundle.putString("%"+var, value);
				}
			}
		} catch (Exception e) {
			com.fenvolia.common.Util.notifyException(context, e);
		}
		return bundle;
	}

	protected Bundle updateTaskerVars(final Context context, final IntentTaskerPlugin taskerIntent) {
		// The callback ignores its own arguments and uses the outer context and plugin intent
		// captured by this method.
		return updateTaskerVars(context, taskerIntent, new Func3<Context, Intent, HashMap<String, String>>() {
			@Override
			public HashMap<String, String> call(Context context1, Intent taskerIntent1) throws Exception {
				return getLocalVarAndValues(context, taskerIntent);
			}
		}, addNullVariables());
	}

	/**
	 * Override to return true to keep entries with null values or empty names.
	 */
	protected boolean addNullVariables() {
		return false;
	}

	private void updateGlobalVars(Context context, IntentTaskerPlugin pluginIntent) {
		HashMap<String,String> varsAndValues = getGlobalVarAndValues(context,pluginIntent);
		// Null, which is the default from getGlobalVarAndValues, skips the global update entirely.
		if (varsAndValues!=null) {
			Util.updateGlobalVars(context, varsAndValues);
		}
	}

	protected HashMap<String, String> getGlobalVarAndValues(Context context, IntentTaskerPlugin taskerIntent) {
		return null;
	}

	private HashMap<String, String> getLocalVarAndValues(Context context, IntentTaskerPlugin taskerIntent) {
		HashMap<String, String> varsAndValues = new HashMap<String, String>();
		taskerIntent.fillLocalVarsAndValues(varsAndValues);
		return varsAndValues;
	}
}
