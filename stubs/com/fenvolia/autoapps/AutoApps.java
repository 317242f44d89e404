package com.fenvolia.autoapps;

import android.content.Context;

/**
 * Stand-in for the maker's AutoApps hub library. The hub is not here: this is never an alpha
 * build, so no AutoApps subscription gate applies.
 */
public class AutoApps {

    public static boolean isAlpha(Context context) {
        return false;
    }
}
