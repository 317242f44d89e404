package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * A command for or from the AutoApps app. Its Tasker variables are those of AutoCommand.
 */
public class Command extends AutoCommand {
    /**
     * The broadcast the AutoApps app (package com.fenvolia.autoappshub) receives commands with.
     */
    public static final String AUTOAPPS_PACKAGE = "com.fenvolia.autoappshub";
    public static final String ACTION_COMMAND = "com.fenvolia.autoappshub.ACTION_COMMAND";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_SENDER = "sender";

    public Command(String message) {
        super(message);
    }

    /**
     * Broadcasts the command to the AutoApps app with this app's package as sender. A null command
     * is not sent; without the AutoApps app installed the broadcast reaches no one.
     */
    public static void sendCommandToAutoApps(Context context, String command) {
        if (command == null)
            return;
        Intent intent = new Intent(ACTION_COMMAND);
        intent.setPackage(AUTOAPPS_PACKAGE);
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_SENDER, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
