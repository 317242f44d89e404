package com.fenvolia.common.license;

import android.content.Context;

/**
 * Stand-in for the Google Play Licensing (LVL) check. There is no licence server here: every
 * check refuses.
 */
public class License {

    public License(Context context, String base64PublicKey) {
    }

    /**
     * Always runs onNotLicensed, at once; retries are not used.
     */
    public void check(Runnable onLicensed, Runnable onNotLicensed, int retries) {
        onNotLicensed.run();
    }
}
