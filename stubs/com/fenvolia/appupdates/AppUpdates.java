package com.fenvolia.appupdates;

import android.content.Context;

/**
 * Stand-in for the maker's app-update notice. No update service here: nothing is shown.
 */
public class AppUpdates {

    public static void showAppUpdates(Context context) {
    }
}
