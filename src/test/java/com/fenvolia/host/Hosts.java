package com.fenvolia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.getpebble.android.kit.util.PebbleDictionary;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The app's hosts for tests and the start example: Tasker (edit, fire, query) and the Pebble app (connection state,
 * the dictionaries the app sends, acks and nacks, messages from the watch). Nothing here fakes the app's own code.
 */
public final class Hosts {
    public static final String EDIT_SETTING = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    public static final String EDIT_CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
    public static final String EDIT_EVENT = "net.dinglisch.android.tasker.ACTION_EDIT_EVENT";
    public static final String FIRE_SETTING = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    public static final String QUERY_CONDITION = "com.twofortyfouram.locale.intent.action.QUERY_CONDITION";
    public static final String REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    public static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    public static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    public static final String EXTRA_ACTIVITY = "com.twofortyfouram.locale.intent.extra.ACTIVITY";
    public static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    public static final String PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    public static final String MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
    public static final String REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
    public static final String COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
    public static final String RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    public static final String COMPLETED = "com.fenvolia.host.COMPLETED";
    public static final int CONDITION_SATISFIED = 16;
    public static final int CONDITION_UNSATISFIED = 17;
    public static final UUID WATCH_APP = UUID.fromString("1b2d45a5-c00a-4f89-b567-4cf4d2d78b2f");

    private Hosts() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; background threads get time to post. */
    public static boolean settle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            runStartedActivities();
            if (until != null && until.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return until == null;
    }

    /** Starts the services the app asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;
            }
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final List<String> launching = new ArrayList<>();
    private static Application launchingFor;

    /** From now on (in this test) settle() creates the activities of this class that the app starts, as Android would. */
    public static void launchWhenStarted(Class<? extends Activity> screen) {
        if (launchingFor != app()) {
            launching.clear();
            launchingFor = app();
        }
        launching.add(screen.getName());
    }

    /** Creates the started activities asked for by launchWhenStarted, in order; others stay queued for the test. */
    @SuppressWarnings("unchecked")
    public static void runStartedActivities() {
        Intent intent;
        while (launchingFor == app() && (intent = shadowOf(app()).peekNextStartedActivity()) != null && intent.getComponent() != null
                && launching.contains(intent.getComponent().getClassName())) {
            shadowOf(app()).getNextStartedActivity();
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void settle() {
        settle(null, 300);
    }

    // ---------------------------------------------------------------- Tasker

    /** What Tasker gets back from a fire or a query. */
    public static class Result {
        public Integer code;
        public Bundle extras;
        public Integer completionCode;
        public Bundle completionVariables;

        public Bundle variables() {
            if (completionVariables != null) {
                return completionVariables;
            }
            return extras == null ? null : extras.getBundle(VARIABLES);
        }

        public String var(String name) {
            Bundle vars = variables();
            return vars == null ? null : vars.getString(name);
        }

        public int finalCode() {
            return completionCode != null ? completionCode : code;
        }
    }

    /**
     * Opens a config screen as Tasker does, lets the user change its preferences, then presses back and returns the
     * result intent (null when the screen did not answer RESULT_OK).
     */
    public static <A extends Activity> Intent edit(Class<A> screen, String action, Bundle existing, Consumer<A> user) {
        Intent intent = new Intent(action).setClass(app(), screen);
        if (existing != null) {
            intent.putExtra(EXTRA_BUNDLE, existing);
        }
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        A activity = controller.get();
        settle();
        if (user != null) {
            user.accept(activity);
        }
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            return null;
        }
        return shadowOf(activity).getResultIntent();
    }

    /** Fires an action as Tasker does: ordered, with a completion intent when the action asked for a timeout. */
    public static Result fire(Intent editResult) {
        return fire(editResult, () -> false);
    }

    /** As fire(editResult), but stops waiting for a long-running action's completion once {@code enough} holds. */
    public static Result fire(Intent editResult, BooleanSupplier enough) {
        Intent fire = new Intent(FIRE_SETTING).setPackage(app().getPackageName());
        fire.putExtra(EXTRA_BUNDLE, editResult.getBundleExtra(EXTRA_BUNDLE));
        final Result result = new Result();
        if (editResult.hasExtra(REQUESTED_TIMEOUT)) {
            fire.putExtra(COMPLETION_INTENT, new Intent(COMPLETED).setPackage(app().getPackageName()).toUri(Intent.URI_INTENT_SCHEME));
            app().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    result.completionCode = intent.getIntExtra(RESULT_CODE, Integer.MIN_VALUE);
                    result.completionVariables = intent.getBundleExtra(VARIABLES);
                    context.unregisterReceiver(this);
                }
            }, new android.content.IntentFilter(COMPLETED));
        }
        sendOrdered(fire, result);
        settle(() -> result.code != null && (result.code != 3 || result.completionCode != null || enough.getAsBoolean()), 10000);
        return result;
    }

    /** Queries a condition or event as Tasker does, echoing the pass-through data of a REQUEST_QUERY if given. */
    public static Result query(Intent editResult, Bundle passThrough) {
        Intent query = new Intent(QUERY_CONDITION).setPackage(app().getPackageName());
        query.putExtra(EXTRA_BUNDLE, editResult.getBundleExtra(EXTRA_BUNDLE));
        if (passThrough != null) {
            query.putExtra(PASS_THROUGH_DATA, passThrough);
        }
        Result result = new Result();
        sendOrdered(query, result);
        settle(() -> result.code != null, 10000);
        return result;
    }

    private static void sendOrdered(Intent intent, final Result result) {
        app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.extras = getResultExtras(true);
                result.code = getResultCode();
            }
        }, null, 0, null, null);
    }

    /** The REQUEST_QUERY broadcasts the app sent for the given edit activity, oldest first. */
    public static List<Intent> requestQueries(Class<?> editActivity) {
        List<Intent> out = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (REQUEST_QUERY.equals(intent.getAction()) && editActivity.getName().equals(intent.getStringExtra(EXTRA_ACTIVITY))) {
                out.add(intent);
            }
        }
        return out;
    }

    /** Pass-through data of the newest REQUEST_QUERY for the edit activity. */
    public static Bundle lastPassThrough(Class<?> editActivity) {
        List<Intent> requests = requestQueries(editActivity);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1).getBundleExtra(PASS_THROUGH_DATA);
    }

    // ---------------------------------------------------------------- Pebble app

    private static boolean connected;

    /** The Pebble app's state provider, read by PebbleKit.isWatchConnected. */
    public static class PebbleStateProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"connected", "app_msg", "data_log", "major", "minor", "point", "tag"});
            cursor.addRow(new Object[]{connected ? 1 : 0, 1, 1, 3, 0, 0, ""});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The application the provider was registered for: each test gets a new one, and a new provider registry. */
    private static Application providerRegistered;

    public static void watchConnected(boolean isConnected) {
        connected = isConnected;
        if (providerRegistered != app()) {
            Robolectric.setupContentProvider(PebbleStateProvider.class, "com.getpebble.android.provider");
            Robolectric.setupContentProvider(PebbleStateProvider.class, "com.getpebble.android.provider.basalt");
            providerRegistered = app();
        }
    }

    /** Every SEND the app broadcast to the Pebble app so far. */
    public static List<Intent> sendIntents() {
        List<Intent> out = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.getpebble.action.app.SEND".equals(intent.getAction())) {
                out.add(intent);
            }
        }
        return out;
    }

    public static PebbleDictionary dictionary(Intent send) {
        try {
            return PebbleDictionary.fromJson(send.getStringExtra("msg_data"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every dictionary sent so far. */
    public static List<PebbleDictionary> sent() {
        List<PebbleDictionary> out = new ArrayList<>();
        for (Intent intent : sendIntents()) {
            out.add(dictionary(intent));
        }
        return out;
    }

    /** Answers the watch's ack (or nack) to one SEND. */
    public static void answer(Intent send, boolean ack) {
        Intent answer = new Intent(ack ? "com.getpebble.action.app.RECEIVE_ACK" : "com.getpebble.action.app.RECEIVE_NACK");
        answer.putExtra("transaction_id", send.getIntExtra("transaction_id", -1));
        app().sendBroadcast(answer);
        settle();
    }

    /** Acks each SEND as it comes, until the app sends no more; returns the dictionaries sent. */
    public static List<PebbleDictionary> ackAll() {
        int answered = 0;
        settle(() -> !sendIntents().isEmpty(), 2000);
        List<Intent> sends = sendIntents();
        while (answered < sends.size() && answered < 200) {
            answer(sends.get(answered), true);
            answered++;
            final int count = answered;
            settle(() -> sendIntents().size() > count, 300);
            sends = sendIntents();
        }
        return sent();
    }

    /** A message from a watch app to the phone, as the Pebble app broadcasts it. */
    public static void watchSends(UUID app, PebbleDictionary data) {
        Intent intent = new Intent("com.getpebble.action.app.RECEIVE").setPackage(app().getPackageName());
        intent.putExtra("uuid", app);
        intent.putExtra("transaction_id", 1);
        intent.putExtra("msg_data", data.toJsonString());
        app().sendBroadcast(intent);
        settle();
    }
}
