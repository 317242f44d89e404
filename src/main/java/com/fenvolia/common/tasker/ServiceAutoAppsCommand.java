/*
 * Runs as an IntentService that forwards a command string to Command.sendCommandToAutoApps.
 * getPendingIntent builds the matching PendingIntent with the command as an extra.
 */
package com.fenvolia.common.tasker;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common8.NotificationInfo;

public class ServiceAutoAppsCommand extends IntentService {
    private static final String EXTRA_COMMAND = "com.fenvolia.common.tasker.extra.COMMAND";

    public static PendingIntent getPendingIntent(Context context, String command) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, ServiceAutoAppsCommand.class));
        intent.putExtra(EXTRA_COMMAND, command);
        // Android treats pending intents that differ only in extras as the same one, so the
        // request code from getAutoId is what keeps different commands apart. FLAG_IMMUTABLE stops
        // holders from changing the command.
        return PendingIntent.getService(context, NotificationInfo.getAutoId(context), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public ServiceAutoAppsCommand() {
        super("ServiceAutoAppsCommand");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread, one intent at a time. A null intent is
        // skipped. A missing extra is passed on as a null command.
        if (intent != null) {
            String command = intent.getStringExtra(EXTRA_COMMAND);
            Command.sendCommandToAutoApps(this, command);
        }
    }

}
