/*
 * Turns what AutoPebble's watch app, Pebble connect broadcasts and media buttons send into Tasker
 * condition and event answers, and checks the result. It also holds helpers that OtherAppsTest
 * imports, such as resetStatics, text, command and phoneSends. A screen is configured with edit, a
 * message is sent with watchSends or phoneSends, and then the result is queried. A condition is
 * queried without a bundle; an event is queried with the pass-through bundle recorded for its
 * screen. Before each test, the static fields that carry earlier received messages and database
 * helpers are cleared by reflection.
 */
package com.fenvolia.autopebble.receive;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigControlApp;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveApp;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveAppEvent;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommand;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommandEvent;
import com.fenvolia.autopebble.intent.IntentReceiveAppEvent;
import com.fenvolia.autopebble.intent.IntentReceiveCommandEvent;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.util.LastReceiveOtherAppCommandFactory;
import com.fenvolia.autopebble.util.LastReceivedAppStatus;
import com.fenvolia.autopebble.util.LastReceivedCommand;
import com.fenvolia.autopebble.util.LastReceivedOtherAppCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.tasker.TaskerConditionIDsDB;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * What the AutoPebble watch app and the phone send becomes Tasker condition and event matches.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchToTaskerTest {

    /** The app keeps received updates and database helpers in static fields; each test starts clean. */
    static void resetStatics() {
        set(LastReceivedCommand.class, "lastReceivedCommand", null);
        set(LastReceivedAppStatus.class, "lastReceivedStatus", null);
        set(LastReceivedOtherAppCommand.class, "factory", new LastReceiveOtherAppCommandFactory());
        set(OtherAppDB.class, "instance", null);
        set(TaskerConditionIDsDB.class, "instance", null);
        set(UtilAutoPebble.class, "maxSize", null);
    }

    /**
     * The field is written as a static, which is why the target is null. A wrong field name
     * throws, so a renamed field fails every test instead of leaving stale state.
     */
    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clearing the statics matters because the last received command or status would otherwise
     * satisfy a condition in the next test.
     */
    @Before
    public void reset() {
        resetStatics();
    }

    static void text(PreferenceActivity screen, int key, String value) {
        ((EditTextPreference) screen.findPreference(screen.getString(key))).setText(value);
    }

    static void check(PreferenceActivity screen, int key) {
        ((CheckBoxPreference) screen.findPreference(screen.getString(key))).setChecked(true);
    }

    /**
     * Key 10000 carries the command text of a watch message in these tests.
     */
    static PebbleDictionary command(String text) {
        PebbleDictionary data = new PebbleDictionary();
        data.addString(10000, text);
        return data;
    }

    /**
     * flags holds preference keys of checkboxes to tick, such as exact, case-insensitive or regex.
     */
    private static <A extends ActivityConfigReceiveCommand> Intent commandFilter(Class<A> screen, String action, String filter, int... flags) {
        return edit(screen, action, null, s -> {
            text(s, R.string.config_Command, filter);
            for (int flag : flags) {
                check(s, flag);
            }
        });
    }

    /**
     * Counts every ACK broadcast the app has sent since the test began, not only those sent since
     * the last call.
     */
    static int acks() {
        int count = 0;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.getpebble.action.app.ACK".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void watchCommandMatchesCommandConditionAndEvent() {
        Intent condition = commandFilter(ActivityConfigReceiveCommand.class, EDIT_CONDITION, "lights");
        Intent event = commandFilter(ActivityConfigReceiveCommandEvent.class, EDIT_EVENT, "lights");
        // Before any watch message the condition is not satisfied.
        assertEquals(CONDITION_UNSATISFIED, (int) query(condition, null).code);

        // "=:=" splits parameters from the command. Here "kitchen" becomes %apparams1, "lights on"
        // becomes %apcommand, and the whole text becomes %apmessage.
        watchSends(WATCH_APP, command("kitchen=:=lights on"));
        assertEquals("each watch message is acked once", 1, acks());
        Result matched = query(condition, null);
        assertEquals(CONDITION_SATISFIED, (int) matched.code);
        assertEquals("kitchen=:=lights on", matched.var("%apmessage"));
        assertEquals("lights on", matched.var("%apcommand"));
        assertEquals("kitchen", matched.var("%apparams1"));
        // A second query on the same command is not satisfied, so one command drives a condition
        // only once.
        assertEquals("condition answers once per command", CONDITION_UNSATISFIED, (int) query(condition, null).code);
        Result matchedEvent = query(event, lastPassThrough(ActivityConfigReceiveCommandEvent.class));
        assertEquals(CONDITION_SATISFIED, (int) matchedEvent.code);
        assertEquals("kitchen=:=lights on", matchedEvent.var("%apmessage"));

        // "tv off" does not contain "lights", so neither the condition nor the event matches.
        watchSends(WATCH_APP, command("tv off"));
        assertEquals(CONDITION_UNSATISFIED, (int) query(condition, null).code);
        assertEquals(CONDITION_UNSATISFIED, (int) query(event, lastPassThrough(ActivityConfigReceiveCommandEvent.class)).code);
    }

    private static Intent filter(String command, boolean exact, boolean caseInsensitive, boolean regex) {
        IntentReceiveCommandEvent filter = new IntentReceiveCommandEvent(app());
        filter.setCommand(command);
        filter.setCommandExact(exact);
        filter.setCommandCaseInsensitive(caseInsensitive);
        filter.setCommandRegex(regex);
        return filter;
    }

    @Test
    public void commandFilterIsContainedExactCaseInsensitiveOrRegex() {
        // The message is "Kitchen=:=Lights On". "Lights" is contained as written, and "lights"
        // matches ignoring case. The exact filter compares the whole text including the parameter
        // part. "L\w+ On$" matches at the end, and "^kitchen" matches only with case ignored. A
        // null command matches anything.
        Intent[] matching = {filter("Lights", false, false, false), filter("lights", false, true, false), filter("kitchen=:=lights on", true, true, false),
                filter("L\\w+ On$", false, false, true), filter("^kitchen", false, true, true), filter(null, false, false, false)};
        // These fail for different reasons. "lights" fails on case. Exact "Lights On" fails
        // because the text also holds "Kitchen=:=". "^Lights" fails because the text starts with
        // Kitchen, and "^kitchen" fails without case-insensitivity.
        Intent[] failing = {filter("lights", false, false, false), filter("Lights On", true, false, false), filter("^Lights", false, false, true),
                filter("^kitchen", false, false, true)};
        watchSends(WATCH_APP, command("Kitchen=:=Lights On"));
        Bundle passThrough = lastPassThrough(ActivityConfigReceiveCommandEvent.class);
        for (Intent filter : matching) {
            assertEquals(filter.toString(), CONDITION_SATISFIED, (int) query(filter, passThrough).code);
        }
        for (Intent filter : failing) {
            assertEquals(filter.toString(), CONDITION_UNSATISFIED, (int) query(filter, passThrough).code);
        }
        // Without the pass-through bundle, an event query is not satisfied even for a matching
        // filter.
        assertEquals("an event is only answered for a query Tasker was asked for", CONDITION_UNSATISFIED, (int) query(matching[0], null).code);
    }

    @Test
    public void appStatusMatchesAppConditionAndEventAndRunsControlAppCommand() {
        // boxes, commandKeys, descriptions and the triggers below share one index. Index t is the
        // trigger whose %apstatus is t.
        int[] boxes = {R.string.config_WatchAppOpened, R.string.config_PebbleConnected, R.string.config_PebbleDisconnected,
                R.string.config_MediaButtonPressed, R.string.config_MediaButtonPreviousPressed, R.string.config_MediaButtonNextPressed};
        int[] commandKeys = {R.string.config_WatchAppOpenedCommand, R.string.config_PebbleConnectedCommand, R.string.config_PebbleDisconnectedCommand,
                R.string.config_MediaButtonPlayCommand, R.string.config_MediaButtonPreviousCommand, R.string.config_MediaButtonNexCommand};
        String[] descriptions = {"Watch App Opened", "Pebble Connected", "Pebble Disconnected", "Play Pressed", "Previous Pressed", "Next Pressed"};
        watchConnected(true);
        // This stores the command cmd0 to cmd5 that the control app runs for each status, by
        // firing the setting to the connected watch.
        Result stored = fire(edit(ActivityConfigControlApp.class, EDIT_SETTING, null, s -> {
            for (int i = 0; i < commandKeys.length; i++) {
                text(s, commandKeys[i], "cmd" + i);
            }
        }));
        // The watch's acknowledgement is simulated. The wait then lasts until a completion code
        // arrives or the 5000 limit passes, and the final code must be -1.
        ackAll();
        settle(() -> stored.completionCode != null, 5000);
        assertEquals(-1, stored.finalCode());

        // This condition ticks only the first box, Watch App Opened. The event below ticks all
        // six.
        Intent condition = edit(ActivityConfigReceiveApp.class, EDIT_CONDITION, null, s -> check(s, boxes[0]));
        Intent event = edit(ActivityConfigReceiveAppEvent.class, EDIT_EVENT, null, s -> {
            for (int box : boxes) {
                check(s, box);
            }
        });
        // "cmd" is contained in every stored command, so this event catches whichever command a
        // status runs.
        Intent anyCommand = commandFilter(ActivityConfigReceiveCommandEvent.class, EDIT_EVENT, "cmd");
        assertEquals(CONDITION_UNSATISFIED, (int) query(condition, null).code);
        // Each filter here ticks a single box. Only the filter whose index equals the trigger's
        // may match.
        IntentReceiveAppEvent[] singleBox = new IntentReceiveAppEvent[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            singleBox[i] = new IntentReceiveAppEvent(app());
            singleBox[i].setTaskerValue(boxes[i], true);
        }

        PebbleDictionary opened = new PebbleDictionary();
        // The first trigger is a watch message with key 10005.
        opened.addUint32(10005, 200);
        Runnable[] triggers = {() -> watchSends(WATCH_APP, opened), () -> phoneSends(new Intent("com.getpebble.action.PEBBLE_CONNECTED")),
                () -> phoneSends(new Intent("com.getpebble.action.PEBBLE_DISCONNECTED")), () -> mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE),
                () -> mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS), () -> mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT)};
        for (int t = 0; t < triggers.length; t++) {
            triggers[t].run();
            Bundle passThrough = lastPassThrough(ActivityConfigReceiveAppEvent.class);
            Result result = query(event, passThrough);
            assertEquals(descriptions[t], CONDITION_SATISFIED, (int) result.code);
            assertEquals(Integer.toString(t), result.var("%apstatus"));
            assertEquals(descriptions[t], result.var("%apstatusdesc"));
            for (int i = 0; i < boxes.length; i++) {
                assertEquals(descriptions[t] + " vs box " + i, i == t ? CONDITION_SATISFIED : CONDITION_UNSATISFIED, (int) query(singleBox[i], passThrough).code);
            }
            // Only the first trigger satisfies the Watch App Opened condition. The others leave it
            // unsatisfied with no %apstatusdesc.
            Result watchAppOpened = query(condition, null);
            assertEquals(descriptions[t], t == 0 ? CONDITION_SATISFIED : CONDITION_UNSATISFIED, (int) watchAppOpened.code);
            assertEquals(t == 0 ? descriptions[0] : null, watchAppOpened.var("%apstatusdesc"));
            Result command = query(anyCommand, lastPassThrough(ActivityConfigReceiveCommandEvent.class));
            assertEquals(CONDITION_SATISFIED, (int) command.code);
            // Each status also delivers its command from the control-app setting as a command
            // event, e.g. Pebble Connected gives cmd1.
            assertEquals("cmd" + t, command.var("%apmessage"));
        }
        int statuses = requestQueries(ActivityConfigReceiveAppEvent.class).size();
        // A key-down alone adds no event request; media triggers count on ACTION_UP, which
        // mediaButton sends.
        phoneSends(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals("a key press counts once, on release", statuses, requestQueries(ActivityConfigReceiveAppEvent.class).size());
    }

    static void phoneSends(Intent intent) {
        // Limiting the broadcast to this package makes it reach only the app's own receivers.
        // settle runs them before returning.
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        settle();
    }

    private static void mediaButton(int keyCode) {
        phoneSends(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
    }
}
