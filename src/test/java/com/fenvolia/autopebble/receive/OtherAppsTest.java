/*
 * Covers watch apps other than AutoPebble's own, from the moment one first shows up until it is
 * matched. A message or data log from an unknown UUID stores that app disabled and posts a
 * notification. The app can then be enabled, renamed, disabled or deleted through
 * ActivityOtherApps, driven here with Robolectric list clicks and dialog buttons. Condition and
 * event filters then match its messages by app, direction, key and value. Each test starts with
 * the statics shared with WatchToTaskerTest cleared and with auto-create switched on.
 */
package com.fenvolia.autopebble.receive;

import static com.fenvolia.autopebble.receive.WatchToTaskerTest.phoneSends;
import static com.fenvolia.autopebble.receive.WatchToTaskerTest.text;
import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommand;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommandEvent;
import com.fenvolia.autopebble.activity.ActivityMain;
import com.fenvolia.autopebble.activity.ActivityOtherApps;
import com.fenvolia.autopebble.intent.IntentReceiveOtherAppCommandEvent;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.service.LogProcessor;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.UUID;

/**
 * Other watch apps: known from their first message, managed in ActivityOtherApps, matched by the other-app condition
 * and event.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    /**
     * WEATHER is only ever seen through incoming messages, so it is stored as "Unknown <uuid>".
     * SPORTS is either added by hand or is left unstored in the auto-create-off case.
     */
    private static final UUID WEATHER = UUID.fromString("0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
    private static final UUID SPORTS = UUID.fromString("5f4e3d2c-1b0a-4c9d-8e7f-6a5b4c3d2e1f");

    /**
     * Auto-create is switched on through the real settings screen, because the unknown-app cases
     * depend on it. The tests that need it off uncheck it themselves.
     */
    @Before
    public void reset() {
        WatchToTaskerTest.resetStatics();
        ActivityMain settings = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.config_auto_create_other_apps))).setChecked(true);
    }

    /**
     * This dictionary has key 1 holding the given string and key 2 holding 7. The first test reads
     * them back as %apkeys1=1, %apvalues1=value, %apkeys2=2 and %apvalues2=7. It is also used as a
     * plain payload for SPORTS.
     */
    private static PebbleDictionary weatherData(String value) {
        PebbleDictionary data = new PebbleDictionary();
        data.addString(1, value);
        data.addUint8(2, (byte) 7);
        return data;
    }

    /** Another phone app sends to its watch app through the Pebble app. */
    private static void phoneAppSends(UUID app, PebbleDictionary data) {
        // This is the broadcast another phone app sends, with the dictionary passed as its JSON
        // string. phoneSends restricts it to this package and settles, so the receiver has run
        // before the next line.
        phoneSends(new Intent("com.getpebble.action.app.SEND").putExtra("uuid", app).putExtra("transaction_id", 2)
                .putExtra("msg_data", data.toJsonString()));
    }

    private static OtherApp stored(UUID app) {
        // Returns null when the UUID was never stored, which the auto-create-off and delete checks
        // rely on.
        return OtherAppDB.getHelper(app()).select(app.toString());
    }

    private static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the title is compared, and the first notification with that title is returned; with
        // no match the result is null.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    /** Taps row n, then the dialog button with the given text. */
    private static void choose(ActivityOtherApps screen, int row, String choice) {
        ListView list = screen.findViewById(R.id.listView_objects);
        // The click opens the row's dialog. settle lets it show before click() picks up the latest
        // dialog.
        shadowOf(list).performItemClick(row);
        settle();
        click(choice);
    }

    private static void click(String choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Positive, negative and neutral buttons are tried in that order, and the first whose
        // label equals the choice is pressed. contentEquals is used because getText returns a
        // CharSequence. If no button has that label the test fails here.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && choice.contentEquals(button.getText())) {
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + choice);
    }

    /** Fills the name dialog's fields in order and presses Ok. */
    private static void fillIn(String... values) {
        // The dialog's view is taken to be a group whose first children are the text fields, in
        // order. That is name then UUID when adding, and name alone when renaming.
        ViewGroup fields = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        click("Ok");
    }

    private static View row(ActivityOtherApps screen, int row) {
        ListView list = screen.findViewById(R.id.listView_objects);
        // The row is built fresh from the adapter, so it shows the stored state right after a
        // change without waiting for a layout pass.
        return list.getAdapter().getView(row, null, list);
    }

    private static String rowText(ActivityOtherApps screen, int row, int id) {
        return ((TextView) row(screen, row).findViewById(id)).getText().toString();
    }

    /**
     * Configures the other-app screen through edit and returns the intent handed back to Tasker.
     * The app must already be stored, because its "Unknown <uuid>" entry has to appear in the app
     * list. In these tests direction "2" is paired with watch messages and "3" with phone-app
     * messages.
     */
    private static Intent otherAppFilter(Class<? extends ActivityConfigReceiveOtherAppCommand> screen, String action, UUID app, String direction, String key, String value) {
        return edit(screen, action, null, s -> {
            ListPreference apps = (ListPreference) s.findPreference(s.getString(R.string.config_OtherApp));
            // The entries are used as the failure message, so a failed check shows what was
            // offered.
            assertTrue(Arrays.asList(apps.getEntries()).toString(), Arrays.asList(apps.getEntries()).contains("Unknown " + app));
            apps.setValue(app.toString());
            ((ListPreference) s.findPreference(s.getString(R.string.config_OtherAppDirection))).setValue(direction);
            text(s, R.string.config_OtherAppCommandKey, key);
            text(s, R.string.config_OtherAppCommandValue, value);
        });
    }

    @Test
    public void unknownAppIsCreatedDisabledThenEnabledInOtherAppsAndMatched() {
        watchSends(WEATHER, weatherData("sunny"));
        OtherApp created = stored(WEATHER);
        assertEquals("Unknown " + WEATHER, created.getName());
        assertEquals(false, created.isEnabled());
        Notification notification = notification("Created new App in AutoPebble");
        // The screen is opened further down with this saved intent, the same way tapping the
        // notification would open it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityOtherApps.class.getName(), opens.getComponent().getClassName());

        Intent fromWatch = otherAppFilter(ActivityConfigReceiveOtherAppCommand.class, EDIT_CONDITION, WEATHER, "2", "1", "SUN");
        Intent toWatch = otherAppFilter(ActivityConfigReceiveOtherAppCommandEvent.class, EDIT_EVENT, WEATHER, "3", "1", null);
        // No message has arrived from an enabled app yet, so the condition is not satisfied.
        assertEquals(CONDITION_UNSATISFIED, (int) query(fromWatch, null).code);
        watchSends(WEATHER, weatherData("sunny"));
        assertEquals("a disabled app's messages are ignored", CONDITION_UNSATISFIED, (int) query(fromWatch, null).code);

        ActivityOtherApps screen = Robolectric.buildActivity(ActivityOtherApps.class, opens).setup().get();
        assertEquals("UUID: " + WEATHER, rowText(screen, 0, R.id.textViewUUID));
        // imageView_forbidden marks a disabled row; it disappears once Enable is chosen.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.imageView_forbidden).getVisibility());
        choose(screen, 0, "Enable");
        assertTrue(stored(WEATHER).isEnabled());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.imageView_forbidden).getVisibility());

        watchSends(WEATHER, weatherData("sunny"));
        // Only messages sent after enabling count. Keys and values come out as numbered variables
        // in dictionary order, values as text.
        Result matched = query(fromWatch, null);
        assertEquals(CONDITION_SATISFIED, (int) matched.code);
        assertEquals(WEATHER.toString(), matched.var("%apuuid"));
        assertEquals("Unknown " + WEATHER, matched.var("%apname"));
        assertEquals("1", matched.var("%apkeys1"));
        assertEquals("2", matched.var("%apkeys2"));
        assertEquals("sunny", matched.var("%apvalues1"));
        assertEquals("7", matched.var("%apvalues2"));
        // The phone-to-watch event does not match a watch message, even when given that message's
        // pass-through bundle.
        assertEquals(CONDITION_UNSATISFIED, (int) query(toWatch, lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class)).code);

        phoneAppSends(WEATHER, weatherData("rain"));
        // The phone app's new value "rain" comes through, while the watch-direction condition
        // stays unsatisfied.
        Result sent = query(toWatch, lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class));
        assertEquals(CONDITION_SATISFIED, (int) sent.code);
        assertEquals("rain", sent.var("%apvalues1"));
        assertEquals(CONDITION_UNSATISFIED, (int) query(fromWatch, null).code);
    }

    private static Intent filter(UUID app, String direction, String key, String value) {
        IntentReceiveOtherAppCommandEvent filter = new IntentReceiveOtherAppCommandEvent(app());
        // A null argument leaves that criterion unset; the all-null filter below matches any
        // message.
        filter.setOtherApp(app == null ? null : app.toString());
        filter.setOtherAppDirection(direction);
        filter.setOtherAppCommandKey(key);
        filter.setOtherAppCommandValue(value);
        return filter;
    }

    private static ActivityOtherApps addApp(String name, String uuid) {
        // A new screen is built on each call. The add menu item opens the name-and-UUID dialog,
        // which is filled and confirmed with "Ok".
        ActivityOtherApps screen = Robolectric.buildActivity(ActivityOtherApps.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.config_add);
        fillIn(name, uuid);
        return screen;
    }

    @Test
    public void otherAppFilterMatchesAppDirectionExactKeyAndAnyValue() {
        addApp("Sports", SPORTS.toString());
        PebbleDictionary goal = new PebbleDictionary();
        goal.addString(10, "Goal");
        goal.addInt32(2, 7);
        watchSends(SPORTS, goal);
        Bundle passThrough = lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class);
        // All of these match the message keyed 10 "Goal" and 2 → 7. "GOAL" matches "Goal"
        // regardless of case, "oa" matches as part of a value, and direction "1" also matches this
        // watch message.
        for (Intent filter : new Intent[]{filter(null, null, null, null), filter(SPORTS, "2", "10", "GOAL"), filter(null, "1", "2", "7"), filter(SPORTS, null, null, "oa")}) {
            assertEquals(filter.toString(), CONDITION_SATISFIED, (int) query(filter, passThrough).code);
        }
        // These fail for a different app, direction "3", key 1 (the message only has keys 10 and
        // 2), and a value found in neither entry.
        for (Intent filter : new Intent[]{filter(WEATHER, null, null, null), filter(SPORTS, "3", null, null), filter(null, null, "1", null), filter(null, null, null, "miss")}) {
            assertEquals(filter.toString(), CONDITION_UNSATISFIED, (int) query(filter, passThrough).code);
        }
    }

    @Test
    public void otherAppsScreenAddsRenamesDisablesAndDeletes() {
        ActivityOtherApps screen = addApp("Sports", "not a uuid");
        // An invalid UUID only brings up this message dialog, and nothing is stored.
        assertEquals("Not a valid UUID: not a uuid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, OtherAppDB.getHelper(app()).selectAll().size());
        shadowOf(screen).clickMenuItem(R.id.config_add);
        fillIn("Sports", SPORTS.toString());
        assertEquals("Sports", rowText(screen, 0, R.id.textViewName));
        Intent anyApp = filter(null, null, null, null);
        watchSends(SPORTS, weatherData("goal"));
        // %apname is read from the stored entry, so the rename below shows up in the next message.
        assertEquals("Sports", query(anyApp, lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class)).var("%apname"));

        choose(screen, 0, "Rename");
        fillIn("Football");
        watchSends(SPORTS, weatherData("goal"));
        assertEquals("Football", query(anyApp, lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class)).var("%apname"));

        choose(screen, 0, "Disable");
        // Counts the event requests recorded so far. A disabled app's message must not add to the
        // count.
        int recorded = requestQueries(ActivityConfigReceiveOtherAppCommandEvent.class).size();
        watchSends(SPORTS, weatherData("goal"));
        assertEquals("a disabled app's messages are ignored", recorded, requestQueries(ActivityConfigReceiveOtherAppCommandEvent.class).size());

        choose(screen, 0, "Delete");
        // Deleting asks for confirmation with "OK", which is a different label from the name
        // dialog's "Ok".
        click("OK");
        assertNull(stored(SPORTS));
        assertEquals(0, ((ListView) screen.findViewById(R.id.listView_objects)).getAdapter().getCount());
    }

    @Test
    public void launcherStartsTheLogReaderOnlyWhileAutoCreateIsOn() {
        ActivityMain settings = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Auto-create was turned on in reset, so opening the launcher starts LogProcessor.
        assertEquals(LogProcessor.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.config_auto_create_other_apps))).setChecked(false);
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void dataLoggingFromAnUnknownAppCreatesItOnlyWhenAutoCreateIsOn() {
        // A data-logging broadcast as the Pebble app sends it. Only the app UUID varies in this
        // test; the other extras just fill the message.
        Intent dataLog = new Intent("com.getpebble.action.dl.RECEIVE_DATA_NEW").putExtra("uuid", WEATHER).putExtra("data_log_uuid", UUID.randomUUID())
                .putExtra("data_log_timestamp", 1000L).putExtra("data_log_tag", 3L).putExtra("pbl_data_type", (byte) 2)
                .putExtra("pbl_data_id", 1).putExtra("pbl_data_object", 7L);
        phoneSends(dataLog);
        assertEquals("Unknown " + WEATHER, stored(WEATHER).getName());
        assertEquals(false, stored(WEATHER).isEnabled());
        assertNotNull(notification("Created new App in AutoPebble"));

        // The same data log for AutoPebble's own watch app must not create an entry.
        phoneSends(new Intent(dataLog).putExtra("uuid", WATCH_APP));
        assertNull("AutoPebble's own watch app is no other app", stored(WATCH_APP));
        ActivityMain settings = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.config_auto_create_other_apps))).setChecked(false);
        // With auto-create off, no kind of input creates an entry: not a data log, not a watch
        // message and not a phone-app message.
        phoneSends(new Intent(dataLog).putExtra("uuid", SPORTS));
        watchSends(SPORTS, weatherData("goal"));
        phoneAppSends(SPORTS, weatherData("goal"));
        assertNull(stored(SPORTS));
    }
}
