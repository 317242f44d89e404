/*
 * Shows an AlertDialog with three buttons mapped to the three ThreeChoices values. The caller
 * either hands each click to a Runnable or blocks until a choice arrives. Both public show methods
 * post their work through UIHandler and call showSync, which builds the dialog and wires the
 * positive, negative and neutral buttons to the first, second and third choice. The blocking form
 * keeps the shown dialog in the static field so that a timeout can dismiss it, then clears the
 * field in every case.
 */
package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvolia.common.AsyncActionTask;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class Dialog3Choices {

    /**
     * Written inside the posted Runnable and read on the timeout path of the blocking show. Being
     * static, it is shared by every call, and it is set back to null in the finally block after
     * each blocking call.
     */
    private static Dialog dialog;

    /**
     * Returns the choice the user clicked, or null when the wait times out or the task fails;
     * timeout is passed unchanged to AsyncActionTask.
     */
    public static ThreeChoices show(final Context context, final String title, final String message, final String choiceOne, final String choiceTwo, final String choiceThree, final int timeout) {
        ThreeChoices result = null;
        try {
            // Each button's Runnable delivers its enum value through caller.setResult, and that
            // value is what getWithExceptionsStatic hands back as result.
            result = AsyncActionTask.getWithExceptionsStatic(timeout, new Action<CallbackTask.CallbackFuncTask.CallbackCaller>() {
                @Override
                public void run(final CallbackTask.CallbackFuncTask.CallbackCaller caller) {
                    new UIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dialog = showSync(context, title, message, choiceOne, choiceTwo, choiceThree, new Runnable() {
                                @Override
                                public void run() {
                                    caller.setResult(ThreeChoices.One);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    caller.setResult(ThreeChoices.Two);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    caller.setResult(ThreeChoices.Three);
                                }
                            });
                        }
                    });
                }
            });
        } catch (TimeoutException e) {
            // The user never answered, so the still-open dialog is closed here and result stays
            // null.
            Util.dismissDialog(dialog);
        } catch (ExecutionException e) {
            // Failures are reported through Util, and the method still returns null.
            Util.notifyException(context, e);
        } finally {
            dialog = null;
        }
        return result;
    }

    /**
     * Non-blocking form that returns right after posting; each Runnable runs later on its click,
     * and any of them may be null to make that button only close the dialog.
     */
    public static void show(final Context context, final String title, final String message, final String choiceOne, final String choiceTwo, final String choiceThree, final Runnable onOne, final Runnable onTwo, final Runnable onThree) {
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                showSync(context, title, message, choiceOne, choiceTwo, choiceThree, onOne, onTwo, onThree);
            }
        });
    }

    private static AlertDialog showSync(Context context, String title, String message, String choiceOne, String choiceTwo, String choiceThree, final Runnable onOne, final Runnable onTwo, final Runnable onThree) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setMessage(message);

        // choiceOne goes on the positive button, choiceTwo on the negative and choiceThree on the
        // neutral, which fixes where each sits in the platform layout.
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

        alert.setNeutralButton(choiceThree, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onThree == null) return;
                onThree.run();
            }
        });
        // show() both displays the dialog and returns it, which gives the blocking caller a handle
        // it can dismiss.
        return alert.show();
    }

    public enum ThreeChoices {One, Two, Three};
}
