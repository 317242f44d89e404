package com.fenvolia.common8;

import android.os.Build;

/**
 * Checks of the Android API level the app runs on.
 */
public class Api {

    /**
     * True when the device runs apiLevel or newer.
     */
    public static boolean isMin(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * True when the device runs apiLevel or older.
     */
    public static boolean isMax(int apiLevel) {
        return Build.VERSION.SDK_INT <= apiLevel;
    }
}
