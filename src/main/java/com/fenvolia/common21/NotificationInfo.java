/*
 * Finds a notification's reply action and fires it with typed text, on Android API 21 and up.
 * getReply searches the wearable-extender actions of a posted notification for the first one
 * carrying remote inputs. It packs those inputs with the notification's extras and the action's
 * pending intent into a RemoteInputArgs. reply(context, args, message) stores the message under
 * the first input's result key, attaches the results to a fill-in intent and sends the pending
 * intent. The StatusBarNotification overload chains the two calls and reports the outcome as an
 * ActionFireResult.
 */
package com.fenvolia.common21;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.RemoteInputArgs;

public class NotificationInfo extends com.fenvolia.common8.NotificationInfo {
    public NotificationInfo(Context context) {
        super(context);
    }

    @TargetApi(value = 21)
    public static RemoteInputArgs getReply(final Context context, StatusBarNotification statusBarNotification) {
        // A null notification or an API below 21 yields null; on API 21 or higher, reply then
        // reports that as a "noargs" failure.
        if (Api.isMin(21)&&statusBarNotification!=null) {
            try {
                Notification.WearableExtender wearableExtender = new Notification.WearableExtender(statusBarNotification.getNotification());
                // Only actions added through the wearable extender are searched, and the first
                // with a non-empty RemoteInput array wins, so a notification with several reply
                // actions is answered through the earliest one.
                for (Notification.Action act : wearableExtender.getActions()) {
                    RemoteInput[] remoteInputs = act.getRemoteInputs();
                    if (remoteInputs != null && remoteInputs.length > 0) {
                        return new RemoteInputArgs(remoteInputs,statusBarNotification.getNotification().extras,act.actionIntent);
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the actions is passed to Util.notifyException, and
                // the method then falls through to return null.
                Util.notifyException(context, e);
            }
        }
        return null;
    }

    @TargetApi(value = 21)
    public static ActionFireResult reply(Context context, RemoteInputArgs args, String message) {
        ActionFireResult actionFireResult;
        if (Api.isMin(21)) {
            if(args!=null) {
                // Only the first remote input receives the message; it is written into
                // args.extras, the bundle taken from the notification's extras.
                args.extras.putCharSequence(args.remoteInputs[0].getResultKey(), message);
                Intent fillInIntent = new Intent();
                // The new task flag lets the pending intent start an activity when the context is
                // not an activity.
                fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // addResultsToIntent reads each input's value from args.extras by its result key
                // and attaches them to the fill-in intent as the results the receiving app looks
                // up.
                RemoteInput.addResultsToIntent(args.remoteInputs, fillInIntent, args.extras);
                try {
                    // The fill-in intent is merged into the action's intent when sent; a cancelled
                    // pending intent is turned into a "cancelled" failure result rather than
                    // thrown.
                    args.contentIntent.send(context, 0, fillInIntent);
                    actionFireResult = new ActionFireResult(true);
                } catch (PendingIntent.CanceledException e) {
                    actionFireResult = new ActionFireResult(false, "cancelled", "Can't perform Intercepted action. It has been cancelled.");
                }

            }else{
                actionFireResult = new ActionFireResult(false, "noargs", "Didn't get remote input");
            }
        } else {
            actionFireResult = new ActionFireResult(false, "minapi", "You need Lollipop or above to use replies");
        }
        return actionFireResult;
    }

    @TargetApi(value = 21)
    public static ActionFireResult reply(Context context, StatusBarNotification statusBarNotification, String message) {
        RemoteInputArgs remoteInputArgs = getReply(context, statusBarNotification);
        return reply(context,remoteInputArgs,message);
    }

}
