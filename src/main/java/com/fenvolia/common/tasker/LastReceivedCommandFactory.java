package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common8.LastReceivedUpdateFactory;

/**
 * Keeps the received commands for LastReceivedCommand. Every new command is logged.
 */
public class LastReceivedCommandFactory extends LastReceivedUpdateFactory<Command, LastReceivedCommand> {

    @Override
    public LastReceivedCommand instantiateLastUpdate(Context context, Command update) {
        return new LastReceivedCommand(context, update, true);
    }
}
