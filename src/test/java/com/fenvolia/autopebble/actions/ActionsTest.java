/*
 * Runs each AutoPebble Tasker action end to end under Robolectric. A config activity is filled
 * through Hosts.edit as Tasker's editor would fill it, and the returned intent is fired. The
 * dictionaries broadcast as SEND intents are then acked and compared, printed with keys sorted,
 * against the exact sequence the watch should receive. Statics persist across tests in one JVM, so
 * clean resets them by reflection before each test. The helpers are static so WatchProtocolTest
 * can reuse them through a static import.
 */
package com.fenvolia.autopebble.actions;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.*;
import com.fenvolia.autopebble.intent.IntentSetSetting;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.pebblecommand.PebbleKeyAndValue;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.tasker.ActionFireResult;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.getpebble.android.kit.util.PebbleTuple;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each Tasker action configured in its own screen, its result fired as Tasker fires it, and what reaches the watch.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * A fixed UUID string for a second watch app. queryOtherApps stores it as an app id, and
     * controlApp expects it parsed into the uuid extra of the START broadcast.
     */
    static final String OTHER = "6a1b2c3d-0000-4000-8000-00000000000a";

    @Before
    public void clean() {
        reset();
        watchConnected(true);
    }

    /** Statics that outlive a test in this JVM: cached max size, database helpers. */
    static void reset() {
        try {
            // Without this, a message size reported by one test's watch would still bound the
            // splitting in the next test.
            setStatic(UtilAutoPebble.class, "maxSize", null);
            setStatic(OtherAppDB.class, "instance", null);
            // LogDB.getHelper builds a new helper only when instance is null, so nulling it binds
            // the next call to this test's application context.
            setStatic(com.fenvolia.log.LogDB.class, "instance", null);
            setStatic(com.fenvolia.common.tasker.TaskerConditionIDsDB.class, "instance", null);
            setStatic(com.fenvolia.common.tasker.TargetsDB.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails setup here instead of leaving stale state behind.
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        // The fields are private, as LogDB.instance is, so access must be opened first; the null
        // receiver in set works because each field is static.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The user sets one preference widget of a config screen. */
    static void set(PreferenceActivity screen, int key, Object value) {
        // key is a string resource id, and the preference is looked up by the string it resolves
        // to.
        Preference p = screen.findPreference(screen.getString(key));
        // value must be a Boolean for a checkbox and a String otherwise; any other preference type
        // reaches the EditTextPreference cast and throws ClassCastException.
        if (p instanceof CheckBoxPreference) {
            ((CheckBoxPreference) p).setChecked((Boolean) value);
        } else if (p instanceof ListPreference) {
            ((ListPreference) p).setValue((String) value);
        } else {
            ((EditTextPreference) p).setText((String) value);
        }
    }

    /** Tasker's edit with the given key/value pairs, then its fire; asserts the screen answered. */
    static Result editAndFire(Class<? extends PreferenceActivity> screen, Object... keysAndValues) {
        return fireUntilSent(edit(screen, keysAndValues));
    }

    /** Tasker's fire, returning once the action completed or its first message reached the Pebble app. */
    static Result fireUntilSent(Intent result) {
        // Counting first means only a SEND made by this fire satisfies the condition: with six
        // SENDs already recorded, the condition holds once a seventh appears.
        int before = sendIntents().size();
        return fire(result, () -> sendIntents().size() > before);
    }

    static Intent edit(Class<? extends PreferenceActivity> screen, Object... keysAndValues) {
        // A null bundle opens the screen as a new action. keysAndValues alternate resource id and
        // value, so an odd count runs past the end of the array.
        Intent result = com.fenvolia.host.Hosts.edit(screen, EDIT_SETTING, null, a -> {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                set(a, (Integer) keysAndValues[i], keysAndValues[i + 1]);
            }
        });
        assertNotNull(screen.getSimpleName() + " gave Tasker no result", result);
        return result;
    }

    /** A dictionary as the watch reads it, keys sorted: {0=A, 1000=a}. */
    static String show(PebbleDictionary d) {
        // TreeMap orders entries by integer key, so the printed form does not depend on the
        // dictionary's iteration order.
        TreeMap<Integer, Object> m = new TreeMap<>();
        for (PebbleTuple t : d) {
            m.put(t.key, t.value);
        }
        return m.toString();
    }

    static List<String> show(List<PebbleDictionary> ds) {
        List<String> out = new ArrayList<>();
        for (PebbleDictionary d : ds) {
            out.add(show(d));
        }
        return out;
    }

    /** Acks every message, then waits for Tasker's completion. */
    static List<String> deliver(Result fired) {
        // All messages are acked before waiting, because each later message is only sent after the
        // previous one's ack; completion is then awaited for up to five seconds.
        List<String> sent = show(ackAll());
        settle(() -> fired.completionCode != null, 5000);
        return sent;
    }

    @Test
    public void setList() {
        // 10011 holds the screen type each test expects: 2 for lists and button notifications, 3
        // for the quick screen, 4 for the text screen, 5 for a setting and 1 for control app.
        // 10018 carries the ID's String.hashCode.
        Result fired = editAndFire(ActivityConfigSetList.class, R.string.config_ID, "home", R.string.config_ListHeader, "Home",
                R.string.config_CommandLabels, "A,B", R.string.config_CommandActions, "a,b", R.string.config_ListCommand, "p",
                R.string.config_FirstLineHeight, "30", R.string.config_LastCellSizeAll, true, R.string.config_RememberPosition, true);
        // Code 3 is what fire returned first; the final outcome arrives later through
        // completionCode.
        assertEquals("long-running: Tasker waits for the completion", Integer.valueOf(3), fired.code);
        settle();
        assertEquals("the next message waits for an ack", 1, sendIntents().size());
        // Line 0's height, then once per list: the last set height (10017) and remember position (10034).
        assertEquals(List.of("{10011=2, 10018=" + "home".hashCode() + "}", "{10001=Home, 10004=p}", "{0=A, 1000=a}", "{1=B, 3000=30}",
                "{1001=b, 10017=30}", "{9999=2, 10034=1}", "{10014=1}"), deliver(fired));
        assertEquals(-1, fired.finalCode());
    }

    @Test
    public void sendNotification() throws Exception {
        // Without buttons, the notification goes out as a Pebble alert broadcast rather than
        // through the watch app's SEND channel, as the empty SEND list below confirms.
        Result plain = editAndFire(ActivityConfigSendNotification.class, R.string.config_ListHeader, "Hello", R.string.config_NotificationText, "World");
        assertEquals(-1, plain.finalCode());
        Intent notification = null;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("com.getpebble.action.SEND_NOTIFICATION".equals(i.getAction())) notification = i;
        }
        assertNotNull("no plain Pebble notification", notification);
        assertEquals("PEBBLE_ALERT", notification.getStringExtra("messageType"));
        assertEquals("AutoPebble", notification.getStringExtra("sender"));
        JSONArray data = new JSONArray(notification.getStringExtra("notificationData"));
        assertEquals("Hello", data.getJSONObject(0).getString("title"));
        assertEquals("World", data.getJSONObject(0).getString("body"));
        assertTrue(sendIntents().isEmpty());

        // Buttons make it a list: the text, then each button; default header, light 10009 and vibration 200.
        Result buttons = editAndFire(ActivityConfigSendNotification.class, R.string.config_NotificationText, "Hi",
                R.string.config_Button1Label, "Yes", R.string.config_Button1Action, "y", R.string.config_Button3Label, "No", R.string.config_Button3Action, "n");
        // Button1 and Button3 fill rows 1 and 2, so the unset Button2 leaves no gap, and 9999
        // counts all three rows including the text.
        assertEquals(List.of("{10001=AutoPebble, 10011=2}", "{0=Hi, 3000=90}", "{1=Yes, 1001=y}", "{2=No, 1002=n}", "{9999=3, 10016=10009}",
                "{10012=200, 10014=1}"), deliver(buttons));
        assertEquals(-1, buttons.finalCode());
    }

    /**
     * Returns the newest broadcast with this action, or null when none was sent; broadcasts
     * accumulate during a test, so later calls also see earlier actions.
     */
    static Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void controlApp() {
        // Open the own watch app, report %apconnected, store per-event commands; nothing to show, so nothing is sent.
        Result fired = editAndFire(ActivityConfigControlApp.class, R.string.config_OpenPhoneApp, "1", R.string.config_PebbleConnected, true,
                R.string.config_WatchAppOpenedCommand, "opened", R.string.config_MediaButtonPlayCommand, "play");
        // This action sends no message, so completion is awaited directly instead of through
        // deliver.
        settle(() -> fired.completionCode != null, 5000);
        assertEquals(-1, fired.finalCode());
        assertEquals("1", fired.var("%apconnected"));
        assertTrue(sendIntents().isEmpty());
        // The START broadcast names the own watch app in its uuid extra.
        assertEquals(WATCH_APP, last("com.getpebble.action.app.START").getSerializableExtra("uuid"));
        // The per-event commands are stored and read back through UtilAutoPebble.getAppCommand,
        // not sent to the watch.
        assertEquals("opened", UtilAutoPebble.getAppCommand(app(), R.string.config_WatchAppOpenedCommand));
        assertEquals("play", UtilAutoPebble.getAppCommand(app(), R.string.config_MediaButtonPlayCommand));

        // Close the own watch app.
        Result close = editAndFire(ActivityConfigControlApp.class, R.string.config_OpenPhoneApp, "2");
        settle(() -> close.completionCode != null, 5000);
        assertEquals(WATCH_APP, last("com.getpebble.action.app.STOP").getSerializableExtra("uuid"));

        // Remove this ID's window (10028) and open another app by its UUID.
        Result other = editAndFire(ActivityConfigControlApp.class, R.string.config_OpenPhoneApp, "4", R.string.config_ID, "w",
                R.string.config_LaunchOtherAppManual, OTHER, R.string.config_OtherAppAction, "0");
        assertEquals(List.of("{10011=1, 10018=" + "w".hashCode() + "}", "{10014=1, 10028=1}"), deliver(other));
        assertEquals(-1, other.finalCode());
        // OTHER must parse to the UUID in the newest START broadcast; last picks that broadcast
        // over the START from the first fire.
        assertEquals(java.util.UUID.fromString(OTHER), last("com.getpebble.action.app.START").getSerializableExtra("uuid"));
    }

    @Test
    public void quickScreen() {
        // A middle action without a label is dropped. The expected keys put the top label and
        // action at 0 and 1, the bottom label and long action at 6 and 8, and the prefix at 12.
        Result fired = editAndFire(ActivityConfigSetQuickScreen.class, R.string.config_ListHeader, "Q", R.string.config_TopLabel, "Up",
                R.string.config_TopAction, "u", R.string.config_BottomLabel, "Down", R.string.config_BottomLongAction, "dl",
                R.string.config_MiddleAction, "no label, not sent", R.string.config_QuickCommandPrefix, "q");
        assertEquals(List.of("{10001=Q, 10011=3}", "{0=Up, 1=u}", "{6=Down, 8=dl}", "{12=q, 10014=1}"), deliver(fired));
        assertEquals(-1, fired.finalCode());
    }

    @Test
    public void textScreen() {
        // The intent is only edited here, not fired, so its saved bundle can be reopened in
        // Tasker's editor below.
        Intent made = edit(ActivityConfigSetTextScreen.class, R.string.config_ListHeader, "T", R.string.config_Text, "Some text",
                R.string.config_MiddleAction, "ok");
        // Tasker reopens the action in its own editor; saving unchanged keeps the text.
        Intent edited = com.fenvolia.host.Hosts.edit(ActivityConfigSetTextScreen.class, EDIT_SETTING, made.getBundleExtra(EXTRA_BUNDLE), null);
        Result fired = fireUntilSent(edited);
        assertEquals(List.of("{10001=T, 10011=4}", "{0=Some text, 1=ok}", "{10014=1}"), deliver(fired));
        assertEquals(-1, fired.finalCode());
    }

    @Test
    public void queryOtherApps() {
        OtherApp weather = new OtherApp(app());
        weather.setId(OTHER);
        weather.setName("Weather");
        OtherAppDB.getHelper(app()).insert(weather);
        OtherApp music = new OtherApp(app());
        music.setId("6a1b2c3d-0000-4000-8000-00000000000b");
        music.setName("Music");
        music.setEnabled(true);
        OtherAppDB.getHelper(app()).insert(music);
        Result fired = fire(edit(ActivityConfigQueryOtherApps.class));
        settle(() -> fired.completionCode != null, 5000);
        assertEquals(-1, fired.finalCode());
        // The test expects the numbered variables in insertion order: Weather as 1 and Music as 2.
        assertEquals(OTHER, fired.var("%apotherappid1"));
        assertEquals("Weather", fired.var("%apotherappname1"));
        assertEquals("false", fired.var("%apotherappenabled1"));
        assertEquals("Music", fired.var("%apotherappname2"));
        assertEquals("true", fired.var("%apotherappenabled2"));
    }

    @Test
    public void setSetting() {
        // IntentSetSetting is fired directly with a callback, skipping Tasker's edit, and the
        // value 100,50 goes out as text under key 10023.
        IntentSetSetting setting = new IntentSetSetting(app());
        setting.setSetting(new PebbleKeyAndValue(10023, "100,50"));
        AtomicReference<ActionFireResult> result = new AtomicReference<>();
        setting.fire(result::set);
        assertEquals(List.of("{10011=5, 10023=100,50}", "{10014=1}"), show(ackAll()));
        assertTrue(result.get().success);
    }
}
