package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Random;

/**
 * Stand-in for Tasker's public helper class TaskerIntent (net.dinglisch.android.tasker), which
 * is not on a package registry: a broadcast intent that asks Tasker to run a task made of
 * numbered actions with their arguments, with Tasker's public action and extra names. Only the
 * members this project calls.
 */
public class TaskerIntent extends Intent {

    private static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    private static final String EXTRA_TASK_NAME = "task_name";
    private static final String EXTRA_TASK_PRIORITY = "task_priority";
    private static final String EXTRA_INTENT_VERSION_NUMBER = "version_number";
    private static final String INTENT_VERSION_NUMBER = "1.1";
    private static final String EXTRA_ACTION_INDEX_PREFIX = "action";
    private static final String ACTION_CODE = "action";
    private static final String ARG_INDEX_PREFIX = "arg:";
    private static final int MAX_PRIORITY = 10;
    private static final String TASKER_PACKAGE_MARKET = "net.dinglisch.android.taskerm";
    private static final String TASKER_DOWNLOAD_URL = "http://tasker.dinglisch.net/download.html";

    private static final Random random = new Random();

    private int actionCount = 0;
    private int argCount;

    /**
     * A random data URI keeps every task intent distinct from the others.
     */
    public TaskerIntent(String taskName) {
        super(ACTION_TASK);
        setData(Uri.parse("id:" + random.nextInt(Integer.MAX_VALUE)));
        putExtra(EXTRA_INTENT_VERSION_NUMBER, INTENT_VERSION_NUMBER);
        putExtra(EXTRA_TASK_NAME, taskName);
    }

    public static int getMaxPriority() {
        return MAX_PRIORITY;
    }

    public TaskerIntent setTaskPriority(int priority) {
        putExtra(EXTRA_TASK_PRIORITY, priority);
        return this;
    }

    /**
     * Starts the next action; the arguments added after it belong to it.
     */
    public TaskerIntent addAction(int code) {
        actionCount++;
        argCount = 1;
        Bundle actionBundle = new Bundle();
        actionBundle.putInt(ACTION_CODE, code);
        putExtra(EXTRA_ACTION_INDEX_PREFIX + actionCount, actionBundle);
        return this;
    }

    public TaskerIntent addArg(String arg) {
        getActionBundle().putString(ARG_INDEX_PREFIX + argCount++, arg);
        return this;
    }

    public TaskerIntent addArg(boolean arg) {
        getActionBundle().putBoolean(ARG_INDEX_PREFIX + argCount++, arg);
        return this;
    }

    /**
     * True when some installed receiver (Tasker) takes this intent.
     */
    public boolean receiverExists(Context context) {
        return context.getPackageManager().queryBroadcastReceivers(this, 0).size() > 0;
    }

    /**
     * Store page of Tasker when market is true, else its download page.
     */
    public static Intent getTaskerInstallIntent(boolean market) {
        Uri uri = Uri.parse(market ? "market://details?id=" + TASKER_PACKAGE_MARKET : TASKER_DOWNLOAD_URL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Bundle getActionBundle() {
        return getBundleExtra(EXTRA_ACTION_INDEX_PREFIX + actionCount);
    }
}
