package com.fenvolia.common;

import android.app.Activity;

/**
 * Stand-in for the AdMob banner helper. No ad network here: it shows no banner and its
 * lifecycle calls do nothing.
 */
public class Ads {

    public Ads(Activity activity, boolean showAds, boolean flag) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
