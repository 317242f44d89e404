package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that point the user to other versions of the app.
 */
public class Advertisement {

    /**
     * Opens the Play Store page of the package. It carries NEW_TASK so it can be started from any
     * Context.
     */
    public static Intent getFullVersionFromMarketIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
