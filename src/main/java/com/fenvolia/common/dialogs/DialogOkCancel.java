package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;

/**
 * Asks for a confirmation with OK and Cancel buttons.
 */
public class DialogOkCancel {

    /**
     * onOk runs on OK; Cancel, back or an outside touch only close the dialog.
     */
    public static void show(Context context, String title, String message, final Runnable onOk) {
        show(context, title, message, new Action<DialogInterface>() {
            @Override
            public void run(DialogInterface dialog) {
                if (onOk == null) return;
                onOk.run();
            }
        }, null);
    }

    /**
     * Returns at once; shown right away on the UI thread, else posted to it. Each action gets the
     * dialog. onCancel also runs when the dialog is cancelled with back or an outside touch. A
     * null action only closes the dialog.
     */
    public static void show(final Context context, final String title, final String message, final Action<DialogInterface> onOk, final Action<DialogInterface> onCancel) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showSync(context, title, message, onOk, onCancel);
        } else {
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    showSync(context, title, message, onOk, onCancel);
                }
            });
        }
    }

    /**
     * Must run on the UI thread.
     */
    private static AlertDialog showSync(Context context, String title, String message, final Action<DialogInterface> onOk, final Action<DialogInterface> onCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOk == null) return;
                onOk.run(dialog);
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onCancel == null) return;
                onCancel.run(dialog);
            }
        });

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancel == null) return;
                onCancel.run(dialog);
            }
        });
        return alert.show();
    }
}
