package com.fenvolia.common.billing;

import android.content.Context;
import android.os.Looper;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.license.ServiceCheckLicense;

/**
 * Decides lite or full. Full comes from an in-app purchase (the stored "full bought" flag,
 * refreshed through IabHelper), a licensed separate unlock app, or AutoApps; the trial is a
 * number of days from the first check.
 */
public class Util {

    private static final String FULL_BOUGHT = "fullversionbought";
    private static final String TRIAL_START = "trialstart";

    /**
     * Lite unless the full version was bought in-app or unlocked through AutoApps. Uses the stored
     * purchase flag only; no billing call.
     */
    public static boolean isLite(Context context, String publicKey) {
        return !isFullBought(context) && isLiteAutoApps(context);
    }

    /**
     * Refreshes the stored purchase flag from the in-app inventory, then gives the answer of
     * isLite(context, publicKey) to the callback, once, on the main thread. When billing can't be
     * set up or queried, the stored flag is kept.
     */
    public static void isLite(final Context context, final String publicKey, final Action<Boolean> callback) {
        final IabHelper helper = new IabHelper(context, publicKey);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    answerLite(context, publicKey, callback);
                    return;
                }
                try {
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isSuccess()) {
                                boolean fullBought = inventory.hasPurchase(ActivityBuyFullVersion.FULL_VERSION_SKU) || inventory.hasPurchase(ActivityBuyFullVersion.FULL_VERSION_SUBSCRIPTION_SKU);
                                setFullBought(context, fullBought);
                            }
                            helper.dispose();
                            answerLite(context, publicKey, callback);
                        }
                    });
                } catch (IllegalStateException e) {
                    // Another billing operation is running: answer from the stored flag.
                    answerLite(context, publicKey, callback);
                }
            }
        });
    }

    /**
     * Lite unless the in-app purchase is stored (only looked at when checkInApp), the separate
     * unlock app is licensed (only when unlockerPackage is given) or AutoApps unlocked the app.
     */
    public static boolean isLite(Context context, boolean checkInApp, String inAppPublicKey, String unlockerPackage, String unlockerPublicKey) {
        if (checkInApp && isFullBought(context))
            return false;
        if (unlockerPackage != null && !ServiceCheckLicense.isLiteWithUnlocker(context, unlockerPackage, unlockerPublicKey))
            return false;
        return isLiteAutoApps(context);
    }

    /**
     * True while the app is not unlocked through AutoApps. AutoApps is the maker's other app,
     * which is not here, so the app is never unlocked that way.
     */
    public static boolean isLiteAutoApps(Context context) {
        return true;
    }

    public static void setFullBought(Context context, boolean fullBought) {
        Preferences.setScreenPreference(context, FULL_BOUGHT, fullBought);
    }

    /**
     * The trial starts at the first call: its time is stored then. True until days days have
     * passed since.
     */
    public static boolean isInTrialPeriod(Context context, int days) {
        if (Preferences.getScreenPreferenceLong(context, TRIAL_START, 0) == 0)
            Preferences.setScreenPreferenceNow(context, TRIAL_START);
        return !Preferences.hasPassedDays(context, TRIAL_START, days, false);
    }

    private static boolean isFullBought(Context context) {
        return Preferences.getScreenPreferenceBoolean(context, FULL_BOUGHT, false);
    }

    private static void answerLite(Context context, String publicKey, final Action<Boolean> callback) {
        final boolean lite = isLite(context, publicKey);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run(lite);
        } else {
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.run(lite);
                }
            });
        }
    }
}
