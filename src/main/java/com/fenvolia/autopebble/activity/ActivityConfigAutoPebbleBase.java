/*
 * Shared base for the app's Tasker plugin settings screens, built on the in-app full-version
 * preference activity. It fixes the purchase and ad behaviour for every subclass: no trial, no
 * close or finish after ads, purchases through the separate unlock package. Exceptions are routed
 * to UtilAutoPebble, and any result is accepted unless a subclass overrides isResultValid.
 */
package com.fenvolia.autopebble.activity;

import android.os.Bundle;
import android.preference.EditTextPreference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.billing.Util;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

public abstract class ActivityConfigAutoPebbleBase<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
	/**
	 * Filled in onCreate after super.onCreate runs; it stays null until then.
	 */
	EditTextPreference idPref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		idPref = (EditTextPreference)findPreference(getString(R.string.config_ID));
	}
	

    @Override
    protected boolean shouldCloseAfterAds() {
        return false;
    }


    @Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected boolean isResultValid(TIntent taskerIntent) {
		return true;
	}

    @Override
    protected void notifyException(Throwable ex) {
        UtilAutoPebble.notifyException(context, ex);
    }


    @Override
	protected boolean isLite() {
    	return UtilAutoPebble.isLite(this);
	}


	@Override
	public void isLiteWithCheck(Action<Boolean> action) {		
		if (!isLite()){
			action.run(false);
			return;
		}
		Util.isLite(this,getPublicKey(), action);
	}

    @Override
    protected boolean offerTrial() {
        return false;
    }


    @Override
	protected String getSeparateFullVersionPackageName() {
		return "com.fenvolia.autopebble.unlock";
	}


	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}


}
