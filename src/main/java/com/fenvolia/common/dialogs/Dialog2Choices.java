package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenvolia.common.UIHandler;

/**
 * Shows a dialog with two buttons and a callback for each.
 */
public class Dialog2Choices {

    /**
     * Returns at once. On the UI thread the dialog is shown right away, so a caller can catch a
     * WindowManager.BadTokenException; from other threads it is posted to the UI thread. A null
     * runnable makes its button only close the dialog.
     */
    public static void show(final Context context, final String title, final String message, final String choiceOne, final String choiceTwo, final Runnable onOne, final Runnable onTwo) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showSync(context, title, message, choiceOne, choiceTwo, onOne, onTwo);
        } else {
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    showSync(context, title, message, choiceOne, choiceTwo, onOne, onTwo);
                }
            });
        }
    }

    /**
     * Must run on the UI thread. choiceOne maps to positive and choiceTwo to negative.
     */
    private static AlertDialog showSync(Context context, String title, String message, String choiceOne, String choiceTwo, final Runnable onOne, final Runnable onTwo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        alert.setPositiveButton(choiceOne, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onOne == null) return;
                onOne.run();
            }
        });

        alert.setNegativeButton(choiceTwo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onTwo == null) return;
                onTwo.run();
            }
        });
        return alert.show();
    }
}
