/*
 * Stores and looks up the last received Command through a single static factory.
 * getLastReceivedCommand hands the lookup to the factory with the condition plugin. insertLog
 * writes to the activity log under "Commands", and getActivityConfigClass points at
 * ActivityConfigCommand.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.R;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.log.ActivityLogTabs;

public class LastReceivedCommand extends LastReceivedUpdate<Command> {
    /**
     * All callers share this one static factory instance.
     */
    static private LastReceivedCommandFactory factory = new LastReceivedCommandFactory();

    static public void setLastReceivedCommand(Context context, Command update) {
        factory.setLastUpdate(context, update);
    }

    /**
     * The context parameter is not passed on; the lookup uses only taskerIntent.
     */
    static public LastReceivedCommand getLastReceivedCommand(Context context, IntentTaskerConditionPlugin taskerIntent) {
        return factory.getLastUpdate(taskerIntent);
    }

    @Override
    protected String getUpdateTypeName() {
        return "Last Command";
    }

    protected LastReceivedCommand(Context context, Command update, boolean doLogs) {
        super(context, update, doLogs);
    }

    protected LastReceivedCommand(Context context, Command update, boolean doLogs, boolean requestQuery) {
        super(context, update, doLogs, requestQuery);
    }

    @Override
    protected void insertLog(String msg) {
        // Entries go to the "Commands" tab with the config_system_logs setting id and false as the
        // flag argument.
        ActivityLogTabs.insertLog(context, msg, false, R.string.config_system_logs, "Commands");
    }

    @Override
    protected Class<?> getActivityConfigClass() {
        return ActivityConfigCommand.class;
    }
}
