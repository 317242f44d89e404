package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One received update for Tasker conditions. Creating it logs it and asks Tasker to query the
 * conditions of its config activity. Tasker echoes the pass-through message id of each such
 * request in its query, so every id issued for this update is kept: a query with any of them
 * finds this update (LastReceivedUpdateFactory.getLastUpdate).
 */
public abstract class LastReceivedUpdate<TUpdate> {
    protected Context context;
    private TUpdate update;
    private long lastQueriedTime;
    private ArrayList<Integer> messageIds = new ArrayList<>();

    protected LastReceivedUpdate(Context context, TUpdate update, boolean doLogs) {
        this(context, update, doLogs, true);
    }

    /**
     * insertLog and getActivityConfigClass are called from here, before the subclass constructor
     * body runs, so overrides may only use context.
     */
    protected LastReceivedUpdate(Context context, TUpdate update, boolean doLogs, boolean requestQuery) {
        this.context = context;
        this.update = update;
        setLastQueriedNow();
        if (doLogs)
            insertLog(getUpdateTypeName() + ": " + update);
        if (requestQuery)
            addMessageId(IntentTaskerPlugin.RequestQuerySetOk(context, getActivityConfigClass()));
    }

    public TUpdate getUpdate() {
        return update;
    }

    /**
     * The id of the first query request sent for this update, -1 when none was sent.
     */
    public int getMessageId() {
        return messageIds.size() > 0 ? messageIds.get(0) : -1;
    }

    /**
     * Registers the pass-through message id of another query request sent for this update, e.g.
     * for an event's config activity.
     */
    public void addMessageId(int messageId) {
        messageIds.add(messageId);
    }

    public boolean hasMessageId(int messageId) {
        return messageIds.contains(messageId);
    }

    public void setLastQueriedNow() {
        lastQueriedTime = new Date().getTime();
    }

    /**
     * Starts at the creation time.
     */
    public long getLastQueriedTime() {
        return lastQueriedTime;
    }

    public void addVariables(HashMap<String, String> varsAndValues, String prefix) {
        addVariables(varsAndValues, prefix, getUpdate());
    }

    /**
     * Adds the @TaskerVariable getters of update with the given prefix. A null update adds nothing.
     */
    public void addVariables(HashMap<String, String> varsAndValues, String prefix, Object update) {
        if (update != null)
            varsAndValues.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, prefix, update));
    }

    protected abstract String getUpdateTypeName();

    protected abstract void insertLog(String message);

    /**
     * The config activity whose conditions are queried when this update arrives.
     */
    protected abstract Class<?> getActivityConfigClass();

    @Override
    public String toString() {
        return getUpdateTypeName() + " " + messageIds + ": " + update;
    }
}
