/*
 * Record of a command received from another Pebble app. Storage goes through a shared static
 * factory. Setting hands the command to the factory, which builds the record with logging tied to
 * a preference. Reading asks the factory for the update that fits a given Tasker condition rather
 * than simply the newest.
 */
package com.fenvolia.autopebble.util;

import android.content.Context;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommand;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommandEvent;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common8.LastReceivedUpdate;

public class LastReceivedOtherAppCommand  extends LastReceivedUpdate<OtherAppCommand> {

    /**
     * One factory serves all callers, so a record set from any context is seen by every later
     * query.
     */
    private static LastReceiveOtherAppCommandFactory factory = new LastReceiveOtherAppCommandFactory();

    public static void setLastReceivedCommand(Context context, OtherAppCommand command) {
        factory.setLastUpdate(context,command);
    }

    /**
     * The context parameter is not used; matching is left to the factory and the condition.
     */
    public static LastReceivedOtherAppCommand getLastReceivedCommand(Context context, IntentTaskerConditionPlugin condition) {
        return factory.getLastUpdate(condition);
    }

    protected LastReceivedOtherAppCommand(Context context, OtherAppCommand update, boolean doLogs) {
        super(context, update, doLogs);
        // The log-other-apps achievement unlocks only when the record is built with logging on.
        if (doLogs) UtilAchievements.unlockAchievement(context, R.string.achievement_app_log);
        // Each new command requests a query for the other-app command event. Its id is kept so the
        // event's query finds this update.
        addMessageId(IntentTaskerActionPlugin.RequestQuerySetOk(context, ActivityConfigReceiveOtherAppCommandEvent.class));
    }

    @Override
    protected String getUpdateTypeName() {
        return "Other App Command";
    }

    @Override
    protected void insertLog(String message) {
        UtilAutoPebble.insertLogCommand(context,message);
    }

    @Override
    protected Class<?> getActivityConfigClass() {
        return ActivityConfigReceiveOtherAppCommand.class;
    }
}
