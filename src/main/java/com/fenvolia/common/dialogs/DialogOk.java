package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenvolia.common.UIHandler;

/**
 * Shows a message with a single OK button.
 */
public class DialogOk {

    public static void show(Context context, String title, String message) {
        show(context, title, message, null);
    }

    /**
     * Returns at once; shown right away on the UI thread, else posted to it. The dialog can't be
     * cancelled with back or an outside touch, so onOk (may be null) always runs when it closes;
     * callers rely on it, e.g. to finish their activity.
     */
    public static void show(final Context context, final String title, final String message, final Runnable onOk) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showSync(context, title, message, onOk);
        } else {
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    showSync(context, title, message, onOk);
                }
            });
        }
    }

    /**
     * Must run on the UI thread.
     */
    private static AlertDialog showSync(Context context, String title, String message, final Runnable onOk) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOk == null) return;
                onOk.run();
            }
        });
        return alert.show();
    }
}
