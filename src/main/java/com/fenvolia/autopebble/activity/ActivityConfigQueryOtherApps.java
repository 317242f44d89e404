/*
 * Settings screen for the query-other-apps Tasker action. It has no preferences of its own and,
 * unlike the base, finishes with the Tasker intent after ads. It exposes multiple variables under
 * the AutoPebble prefix, tied to the OtherApp type for last-update tracking.
 */
package com.fenvolia.autopebble.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentQueryOtherApps;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class ActivityConfigQueryOtherApps extends
		ActivityConfigAutoPebbleBase<IntentQueryOtherApps> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.config_query_other_apps;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return true;
	}

	@Override
	protected IntentQueryOtherApps instantiateTaskerIntent() {
		return new IntentQueryOtherApps(this);
	}

	@Override
	protected IntentQueryOtherApps instantiateTaskerIntent(Intent intent) {
		return new IntentQueryOtherApps(this, intent);
	}

	@Override
	protected int isSynchronous(IntentQueryOtherApps taskerIntent) {
		return 20000;
	}

	@Override
	protected boolean isVariablesMultiple() {
		return true;
	}

	@Override
	protected String getVarNamePrefix() {
		return UtilAutoPebble.AUTOPEBBLE_PREFIX;
	}

	@Override
	protected Class<?> getLastUpdateClass() {
		return OtherApp.class;
	}

}
