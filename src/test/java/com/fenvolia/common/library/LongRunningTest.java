/*
 * Drives two long-running Tasker plug-ins under Robolectric through the Hosts helpers: an action
 * whose fire() runs inside an activity, and a background service that starts with a foreground
 * notification and is later stopped. Each test hands the plug-in class and constructor to Callers,
 * then fires it with REQUESTED_TIMEOUT so that Hosts.fire attaches a completion intent, and checks
 * the ordered-broadcast code, the completion code and the returned variables. The service test
 * also counts the service's local notifier broadcasts. It then plays the stop action by hand
 * against the instance that onCreate recorded.
 */
package com.fenvolia.common.library;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.autopebble.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.ActivityLongRunningTaskerAction;
import com.fenvolia.common.tasker.BackgroundServiceBase;
import com.fenvolia.common.tasker.IntentBackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The long-running action activity and the persistent background service, each with the caller's plug-in and
 * subclass, fired by Tasker with a timeout so that they signal their end through Tasker's completion intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LongRunningTest {

    // ------------------------------------------------------------------ long-running activity

    public static class UiAction extends IntentTaskerActionPlugin {
        public UiAction(Context context) { super(context); }
        public UiAction(Context context, Intent intent) { super(context, intent); }

        @Override
        protected Class<?> getConfigActivity() { return null; }

        @Override
        public Class<?> getLongRunningActivityClass() { return UiRunner.class; }

        @Override
        public ActionFireResult fire() {
            // A bare failure finishes with code 2 (asserted in TaskerProtocolTest), so the -1 the
            // test expects shows that the activity was not finishing when fire ran.
            return getActivityContext().isFinishing() ? new ActionFireResult(false) : new ActionFireResult();
        }

        @Override
        public void fillLocalVarsAndValues(HashMap<String, String> vars) {
            super.fillLocalVarsAndValues(vars);
            // The test reads this back as %ran, and it equals "UiRunner" only when fire ran with
            // that activity as its context.
            vars.put("ran", getActivityContext().getClass().getSimpleName());
        }
    }

    public static class UiRunner extends ActivityLongRunningTaskerAction {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            // The base activity gets its plug-in factory from Callers, built for UiAction.
            return Callers.factory(context, UiAction.class, UiAction::new);
        }
    }

    @Test
    public void activityFiresAndSignalsTasker() {
        Callers.answerFire(UiAction.class, UiAction::new);
        launchWhenStarted(UiRunner.class);
        // The timeout is what makes Hosts.fire add a COMPLETION_INTENT and register the COMPLETED
        // receiver; without it completionCode would stay null.
        Intent action = new UiAction(app()).putExtra(REQUESTED_TIMEOUT, 20000);
        Result fired = fire(action);
        // Code 3 is the pending answer: fire() keeps settling until the completion broadcast has
        // filled completionCode.
        assertEquals(3, (int) fired.code);
        // -1 is Activity.RESULT_OK, carried by Tasker's completion intent.
        assertEquals(-1, (int) fired.completionCode);
        assertEquals("UiRunner", fired.var("%ran"));
    }

    // ------------------------------------------------------------------ background service

    public static class Background extends IntentBackgroundServiceBase {
        public Background(Context context) { super(context); }
        public Background(Context context, Intent intent) { super(context, intent); }

        @Override
        protected Class<?> getConfigActivity() { return null; }

        @Override
        public Class<?> getLongRunningServiceClass() { return BackgroundService.class; }

        @Override
        public ActionFireResult fire() {
            return new ActionFireResult();
        }

        @Override
        public void fillLocalVarsAndValues(HashMap<String, String> vars) {
            super.fillLocalVarsAndValues(vars);
            // The test expects "true" here after the start and "false" after the destroy.
            vars.put("running", BackgroundServiceBase.getServiceStatusPref(context, BackgroundService.class));
        }

        @Override
        public String getServiceName() { return "Watcher"; }

        @Override
        protected String getNotifierAction() { return "test.WATCHER_CHANGED"; }

        @Override
        public void fireWhenAlreadyRunning(Action<ActionFireResult> callback) {
            callback.run(new ActionFireResult());
        }

        @Override
        protected int getDefaultNotificationIcon() { return R.drawable.ic_launcher; }

        @Override
        protected String getDefaultNotificationTitle() { return "Watcher"; }

        @Override
        protected String getDefaultNotificationText() { return "Watching"; }

        @Override
        protected void insertLogBackgroundService(String msg) {
        }

        @Override
        public Action<Action<ActionFireResult>> getDestroyAction() {
            // The destroy action answers success, which reaches the test as -1 on the test.STOPPED
            // completion intent.
            return callback -> callback.run(new ActionFireResult());
        }
    }

    public static class BackgroundService extends BackgroundServiceBase {
        /**
         * Robolectric builds the service inside runStartedServices, so this static is the test's
         * only handle; it holds the most recently created instance.
         */
        static BackgroundService running;

        @Override
        public void onCreate() {
            super.onCreate();
            running = this;
        }

        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return Callers.factory(context, Background.class, Background::new);
        }

        @Override
        protected void notifyException(Exception ex) {
            // Throwing turns any exception the base class reports into a test failure instead of a
            // swallowed error.
            throw new AssertionError(ex);
        }
    }

    @Test
    public void backgroundServiceStartsFiresAndStops() {
        Callers.answerFire(Background.class, Background::new);
        // A one-element array lets the anonymous receiver increment a count that the
        // lambda-captured variable could not change.
        int[] changes = {0};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, new IntentFilter("test.WATCHER_CHANGED"));
        Background start = new Background(app());
        // setStarting(true) makes this a start request; the stop request below uses false.
        start.setStarting(true);
        // With a persistent notification the service runs in the foreground, and the title set
        // next is checked on that notification.
        start.setPersistentNotification(true);
        start.setNotificationTitle("Watching the door");
        start.putExtra(REQUESTED_TIMEOUT, 20000);

        Result fired = fire(start);
        assertEquals(-1, (int) fired.completionCode);
        assertEquals("true", fired.var("%running"));
        assertEquals(1, changes[0]);
        Notification notification = shadowOf(running()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("Watching the door", shadowOf(notification).getContentTitle().toString());

        // Tapping the notification sends the service the STOP action.
        assertEquals(BackgroundServiceBase.STOP, shadowOf(notification.contentIntent).getSavedIntent().getAction());
        assertTrue("Android 12 and later refuse a pending intent without mutability", shadowOf(notification.contentIntent).isImmutable());

        // Tasker's stop action: the fire receiver hands it to the service class and Android delivers it to the
        // running service, which stops; Android destroys it, and Tasker hears that the stop action is done.
        int[] stopCode = {0};
        // A regular receiver is used because the completion intent is parsed from a URI and sent
        // as a normal broadcast, not through LocalBroadcastManager.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stopCode[0] = intent.getIntExtra(RESULT_CODE, 0);
            }
        }, new IntentFilter("test.STOPPED"));
        Background stop = new Background(app());
        stop.setStarting(false);
        // Built the way Hosts.fire builds a fire, but addressed straight to the service class,
        // with the stop bundle and a completion intent for test.STOPPED.
        Intent stopFire = new Intent(FIRE_SETTING).setClass(app(), BackgroundService.class)
                .putExtra(EXTRA_BUNDLE, stop.getBundleExtra(EXTRA_BUNDLE))
                .putExtra(COMPLETION_INTENT, new Intent("test.STOPPED").setPackage(app().getPackageName()).toUri(Intent.URI_INTENT_SCHEME));
        // startId 2 follows the 1 that runStartedServices passed for the start.
        running().onStartCommand(stopFire, 0, 2);
        assertTrue(shadowOf(running()).isStoppedBySelf());
        // Robolectric only records stopSelf, so the test calls onDestroy itself, as Android would
        // after the service stops.
        running().onDestroy();
        // 0 is both the initial value and the receiver's default, so any delivered RESULT_CODE
        // ends the wait.
        settle(() -> stopCode[0] != 0, 2000);
        assertEquals(-1, stopCode[0]);
        assertEquals("false", BackgroundServiceBase.getServiceStatusPref(app(), BackgroundService.class));
        assertEquals(2, changes[0]);
    }

    private static BackgroundService running() {
        return BackgroundService.running;
    }
}
