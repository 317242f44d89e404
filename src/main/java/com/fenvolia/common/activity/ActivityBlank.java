/*
 * Starts an empty activity and returns its live instance to the caller. getActivity wraps an
 * ActivityGetter in a GetActivityTask. The getter subscribes to the GOTTENACTIVITY action and then
 * launches ActivityBlank in a new task. onCreate stores the instance in the static field and
 * reports that action, and the subscription then sets the task result from that field. onDestroy
 * clears the field. Results from activities started through it are passed to a stored Action3 on a
 * new thread.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action3;
import com.fenvolia.log.ActivityLogTabs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ActivityBlank extends Activity {
    public static final String GOTTENACTIVITY = "gottenactivity";
    public static final String ACTION_ACTIVITY_DESTROYED = "com.fenvolia.activity.ACTION_ACTIVITY_DESTROYED";
    /**
     * Holds the running instance from onCreate until onDestroy. The getter's subscription reads it
     * when GOTTENACTIVITY fires.
     */
    public static ActivityBlank activity;

    public static ActivityBlank getActivity(Context context) {
        return getActivity(context, null);
    }
    /**
     * A null turnScreenOn leaves the extra unset, so onCreate falls back to true. Returns null if
     * getWithExceptions throws: an ExecutionException is also written to the log tab, and a
     * timeout is only printed.
     */
    public static ActivityBlank getActivity(Context context, Boolean turnScreenOn) {
        ActivityBlank.GetActivityTask getActivityTask = new ActivityBlank.GetActivityTask(new ActivityBlank.GetActivityTask.ActivityGetter(new ActivityBlank.GetActivityTask.GetActivityArguments(context, turnScreenOn)));
        try {
            return getActivityTask.getWithExceptions();
        } catch (ExecutionException e) {
            e.printStackTrace();
            ActivityLogTabs.insertLog(context, e.toString());
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    public Action3<Integer, Integer, Intent> onActivityResult;
    /**
     * Only one callback is held, so each call replaces the previous one. It receives results for
     * every request code, not only this one.
     */
    public void startActivityForResult(final Intent intent, final int requestCode, Action3<Integer, Integer, Intent> onActivityResultPassed) {
        this.onActivityResult = onActivityResultPassed;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the action is reported, so the subscriber that reads the field sees this
        // instance rather than null.
        activity = this;

        Util.reportAction(this,GOTTENACTIVITY);
        // True when the extra is absent. Waking uses three flags: dismiss keyguard, turn screen
        // on, and show over the lock screen.
        boolean turnScreenOn = getIntent().getBooleanExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", true);
        if (turnScreenOn){
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later callers of getActivity wait for a freshly launched instance instead of getting
        // this destroyed one.
        activity = null;
        Util.reportAction(this, ACTION_ACTIVITY_DESTROYED);
    }

    public void setOnActivityResult(Action3<Integer, Integer, Intent> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback runs on a new background thread, not the UI thread, so any UI work inside
        // it must be posted. A null callback drops the result.
        new Thread(){
            @Override
            public void run() {
                if (onActivityResult!=null)
                    onActivityResult.run(requestCode,resultCode,data);
            }
        }.start();
    }

    public static class GetActivityTask extends CallbackTask<ActivityBlank.GetActivityTask.GetActivityArguments, Void, ActivityBlank, ActivityBlank.GetActivityTask.ActivityGetter> {


        public GetActivityTask(ActivityBlank.GetActivityTask.ActivityGetter callable) {
            super(callable);
        }

        public static class ActivityGetter extends CallbackCallable<ActivityBlank.GetActivityTask.GetActivityArguments, Void, ActivityBlank> {

            public ActivityGetter(ActivityBlank.GetActivityTask.GetActivityArguments arguments) {
                super(arguments);
            }

            @Override
            protected boolean doOnStart(ActivityBlank.GetActivityTask.GetActivityArguments arguments) {
                // The subscription is made before startActivity so the report from onCreate cannot
                // arrive before anyone is listening.
                Util.subscribeToAction(arguments.context, GOTTENACTIVITY, new Runnable() {
                    @Override
                    public void run() {
                        setResult(ActivityBlank.activity);
                    }
                });
                Intent i = new Intent(arguments.context, ActivityBlank.class);
                if (arguments.turnScreenOn!=null)
                    i.putExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", arguments.turnScreenOn);
                // Needed because the given context may not be an activity, and Android requires
                // NEW_TASK when starting an activity from such a context.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                arguments.context.startActivity(i);
                return true;
            }
        }


        public static class GetActivityArguments extends CallbackCallableArgs {
            public Context context;
            private Boolean turnScreenOn;

            public GetActivityArguments(Context context, Boolean turnScreenOn) {
                this.context = context;
                this.turnScreenOn = turnScreenOn;
            }
        }
    }
}
