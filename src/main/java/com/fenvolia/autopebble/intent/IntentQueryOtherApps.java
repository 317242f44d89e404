/*
 * Tasker action plugin whose fire step does no work and always reports success. Its purpose is to
 * expose every stored other-app record as Tasker variables: getLastReceivedUpdate supplies the
 * rows and getVarNamePrefix prefixes the variable names with the AutoPebble prefix.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.activity.ActivityConfigControlApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.service.ServiceLongRunningTaskerActionAutoPebble;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

public class IntentQueryOtherApps extends IntentTaskerActionPlugin {


	public IntentQueryOtherApps(Context context) {
		super(context);
	}
	
	public IntentQueryOtherApps(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentQueryOtherApps(Context context, String id) {
		super(context, id);
	}

	@Override
	protected void appendToStringBlurb(StringBuilder blurb) {
		// Fixed help text comes first, followed by whatever the superclass adds.
		blurb.append("No configuration necessary.\nAdd a Tasker 'Flash' action after this one and press the tag icon to check which variables are available.");
		super.appendToStringBlurb(blurb);		
	}
	
	@Override
	protected void addKeysToList() {
		super.addKeysToList();
	}
	
    @Override
	protected Class<?> getConfigActivity() {
		return ActivityConfigControlApp.class;
	}
	
	@Override
	public void fire(final Action<ActionFireResult> callback) {
		// Nothing to perform; success is reported right away so Tasker can read the variables.
		callback.run(new ActionFireResult(true));
	}

    @Override
    public Class<?> getLongRunningServiceClass() {
            return ServiceLongRunningTaskerActionAutoPebble.class;
    }
    
	boolean isWatchConnected;	
	
	@Override
	protected Object getLastReceivedUpdate() {
		// Every row is queried fresh from the other-app database each time the update is
		// requested.
		return OtherAppDB.getHelper(context).selectAll();
	}

	@Override
	protected String getVarNamePrefix() {
		return UtilAutoPebble.AUTOPEBBLE_PREFIX;
	}
	

}
