/*
 * Keeps the latest Pebble app status in one static field, replaced on every set; building the
 * record also requests a Tasker query for the app event so conditions check again.
 */
package com.fenvolia.autopebble.util;

import android.content.Context;

import com.fenvolia.autopebble.activity.ActivityConfigReceiveApp;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveAppEvent;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common8.LastReceivedUpdate;

public class LastReceivedAppStatus extends LastReceivedUpdate<AppStatus> {

    /**
     * Static and shared by all callers; it stays null until the first status is set.
     */
    private static LastReceivedAppStatus lastReceivedStatus = null;

    public static void setLastReceivedCommand(Context context, AppStatus status) {
        // Logging is always on for app status updates.
        lastReceivedStatus = new LastReceivedAppStatus(context, status, true);
    }

    /**
     * The context is not used, and the result is null before any status arrives.
     */
    public static LastReceivedAppStatus getLastReceivedCommand(Context context) {
        return lastReceivedStatus;
    }

    protected LastReceivedAppStatus(Context context, AppStatus update, boolean doLogs) {
        super(context, update, doLogs);
        IntentTaskerActionPlugin.RequestQuerySetOk(context, ActivityConfigReceiveAppEvent.class);
    }

    @Override
    protected String getUpdateTypeName() {
        return "Pebble App Status";
    }

    @Override
    protected void insertLog(String message) {
        UtilAutoPebble.insertLogCommand(context,message);
    }

    @Override
    protected Class<?> getActivityConfigClass() {
        return ActivityConfigReceiveApp.class;
    }
}
