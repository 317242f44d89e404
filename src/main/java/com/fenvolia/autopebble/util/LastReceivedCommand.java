/*
 * Keeps the most recent Pebble command line in one static field. Setting it first forwards the
 * command's message to the other auto apps, then builds the record, whose constructor requests a
 * Tasker query for the command event.
 */
package com.fenvolia.autopebble.util;

import android.content.Context;

import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommand;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommandEvent;
import com.fenvolia.autopebble.pebblecommand.PebbleLine;
import com.fenvolia.common.tasker.Command;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common8.LastReceivedUpdate;

public class LastReceivedCommand extends LastReceivedUpdate<PebbleLine> {

    /**
     * Null until the first command arrives; each set replaces it, so only the newest command is
     * kept.
     */
    private static LastReceivedCommand lastReceivedCommand = null;

    public static void setLastReceivedCommand(Context context, PebbleLine command) {
        // Forwarding comes before the record is built, so other apps receive the message even if
        // building the record fails.
        Command.sendCommandToAutoApps(context,command.getMessage());
        lastReceivedCommand = new LastReceivedCommand(context, command, true);
    }

    /**
     * The context is not used; callers get null before any command is set.
     */
    public static LastReceivedCommand getLastReceivedCommand(Context context) {
        return lastReceivedCommand;
    }

    protected LastReceivedCommand(Context context, PebbleLine update, boolean doLogs) {
        super(context, update, doLogs);
        IntentTaskerActionPlugin.RequestQuerySetOk(context, ActivityConfigReceiveCommandEvent.class);
    }

    @Override
    protected String getUpdateTypeName() {
        return "Pebble Command";
    }

    @Override
    protected void insertLog(String message) {
        UtilAutoPebble.insertLogCommand(context,message);
    }

    @Override
    protected Class<?> getActivityConfigClass() {
        return ActivityConfigReceiveCommand.class;
    }
}
