package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the full-screen ads dialog. No ad network here: it shows nothing and returns no
 * dialog, but still posts its after-close callback to the main thread, as if the ad had been
 * closed, so the screen goes on (e.g. to its unlock offer).
 */
public class DialogAds extends Dialog {

    private DialogAds(Context context) {
        super(context);
    }

    /**
     * Always null; afterClose runs on the main thread after the caller returns.
     */
    public static DialogAds show(Activity activity, boolean show, Runnable afterClose) {
        new Handler(Looper.getMainLooper()).post(afterClose);
        return null;
    }
}
