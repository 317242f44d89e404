package com.fenvolia.common.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Google Play In-app Billing (v3) helper IabHelper. There is no Play store
 * here: setup succeeds, the inventory is the one in {@link #inventory} (empty, so nothing is
 * owned), and every purchase flow fails with "Billing unavailable". It never reports a purchase
 * by itself; only a test may put one into {@link #inventory}.
 */
public class IabHelper {

    /** Response code Play gives when billing is not available. */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * What every inventory query answers. Empty unless a test adds a purchase to it.
     */
    public static Inventory inventory = new Inventory();

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Answers at once, on the caller's thread.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Answers at once, on the caller's thread.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        refusePurchase(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        refusePurchase(listener);
    }

    /**
     * No purchase screen is ever started, so no result is claimed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private void refusePurchase(OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
