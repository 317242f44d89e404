package com.fenvolia.common;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommand;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.autopebble.activity.ActivityOtherApps;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The common library's rules the jobs rest on: CSV splitting, message filters, the preference round trip of a config
 * screen and the item store under OtherAppDB.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Before
    public void freshStatics() throws Exception {
        Field field = OtherAppDB.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A list set with "|" splits on the bar only, keeps "." and "," in items and empty actions at their place. */
    @Test
    public void listSplitsOnLiteralSeparatorKeepingEmptyActions() {
        watchConnected(true);
        Intent result = edit(ActivityConfigSetList.class, EDIT_SETTING, null, a -> {
            text(a, R.string.config_CommandLabels).setText("A.1|B, b|C");
            text(a, R.string.config_CommandActions).setText("|b.x|");
            text(a, R.string.config_Separator).setText("|");
        });
        fire(result);
        HashMap<Integer, String> sent = new HashMap<>();
        for (PebbleDictionary d : ackAll()) {
            for (int key = 0; key < 1003; key++) {
                if (d.contains(key)) sent.put(key, d.getString(key));
            }
        }
        assertEquals("A.1", sent.get(0));
        assertEquals("B, b", sent.get(1));
        assertEquals("C", sent.get(2));
        assertEquals("b.x", sent.get(1001)); // the empty first action kept B's action on line B
        assertFalse(sent.containsKey(1000));
        assertFalse(sent.containsKey(1002));

        // joined back with the same separator, empty items (also the last) survive
        String[] items = Util.getArrayFromCsv("|b.x|", "|");
        assertArrayEquals(new String[]{"", "b.x", ""}, items);
        assertEquals("|b.x|", Util.getCsvFromArrayList(items, "|"));
        assertArrayEquals(new String[]{"a", "b"}, Util.getArrayFromCsv("a.b", "."));
        assertNull(Util.getArrayFromCsv(null, "|"));
        assertTrue(Util.getArrayListFromCsv(null, "|", true).isEmpty());
    }

    /** Filters on a watch command: exact with and without case, contains with and without case, regex, invalid regex. */
    @Test
    public void commandFilterRules() {
        String[][] filters = {
                {"lights on", "exact", "ci"}, {"lights on", "exact"}, {"TS O", "ci"}, {"TS O"},
                {"^Li\\w+ (ON|OFF)$", "regex"}, {"(ON", "regex"}};
        boolean[] expected = {true, false, true, false, true, false};
        List<Intent> conditions = new ArrayList<>();
        for (String[] f : filters) {
            Intent r = edit(ActivityConfigReceiveCommand.class, EDIT_CONDITION, null, a -> {
                text(a, R.string.config_Command).setText(f[0]);
                for (int i = 1; i < f.length; i++) {
                    int key = f[i].equals("exact") ? R.string.config_CommandExact
                            : f[i].equals("ci") ? R.string.config_CommandCaseInsensitive : R.string.config_CommandRegex;
                    ((CheckBoxPreference) a.findPreference(a.getString(key))).setChecked(true);
                }
            });
            assertNotNull(r);
            conditions.add(r);
            query(r, null); // Tasker's first query: no message yet
        }
        PebbleDictionary command = new PebbleDictionary();
        command.addString(10000, "Lights ON");
        watchSends(WATCH_APP, command);
        for (int i = 0; i < filters.length; i++) {
            assertEquals(String.join(" ", filters[i]), expected[i] ? CONDITION_SATISFIED : CONDITION_UNSATISFIED,
                    (int) query(conditions.get(i), null).code);
        }

        // regex groups become variables: named ones by name, all by number; a missing message takes the marker
        HashMap<String, String> vars = new HashMap<>();
        assertTrue(Util.isMessageMatch(app(), "set volume 7 now", "(?<what>\\w+) (\\d+)", "x", false, false, true, vars));
        assertEquals("volume", vars.get("what"));
        assertEquals("volume", vars.get("regexgroups1"));
        assertEquals("7", vars.get("regexgroups2"));
        assertTrue(Util.isMessageMatch(app(), null, "MARK", "mark", true, true, false));
        assertFalse(Util.isMessageMatch(app(), null, "mark", null, false, false, false));
        assertTrue(Util.isMessageMatch(app(), "anything", "", "x", true, false, true));
    }

    /**
     * What the user set in a config screen comes back into its widgets from the bundle Tasker keeps; an invalid
     * screen's warning keeps it open on Cancel and drops it on OK.
     */
    @Test
    public void configScreenRoundTrip() {
        Intent result = edit(ActivityConfigSetList.class, EDIT_SETTING, null, a -> {
            text(a, R.string.config_CommandLabels).setText("One|Two");
            text(a, R.string.config_Separator).setText("|");
            ((CheckBoxPreference) a.findPreference(a.getString(R.string.config_ClearHistory))).setChecked(true);
            ((ListPreference) a.findPreference(a.getString(R.string.config_LightMode))).setValue("10008");
        });
        assertNotNull(result);
        // a new action clears the stored screen values; left without labels it asks before dropping them
        Activity[] empty = new Activity[1];
        assertNull(edit(ActivityConfigSetList.class, EDIT_SETTING, null, a -> empty[0] = a));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(empty[0].isFinishing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(empty[0].isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty[0]).getResultCode());
        String[] shown = new String[4];
        edit(ActivityConfigSetList.class, EDIT_SETTING, result.getBundleExtra(EXTRA_BUNDLE), a -> {
            shown[0] = text(a, R.string.config_CommandLabels).getText();
            shown[1] = text(a, R.string.config_Separator).getText();
            shown[2] = String.valueOf(((CheckBoxPreference) a.findPreference(a.getString(R.string.config_ClearHistory))).isChecked());
            shown[3] = ((ListPreference) a.findPreference(a.getString(R.string.config_LightMode))).getValue();
        });
        assertArrayEquals(new String[]{"One|Two", "|", "true", "10008"}, shown);
    }

    /** ItemDB on OtherAppDB: insert (replacing the same id), select, selectAll, update, delete. */
    @Test
    public void otherAppStore() {
        OtherAppDB db = OtherAppDB.getHelper(app());
        db.insert(item("a", "Kitchen", true));
        db.insert(item("b", "Hall", false));
        assertNull(db.select("c"));
        OtherApp a = db.select("a");
        assertEquals("Kitchen", a.getName());
        assertTrue(a.isEnabled());
        assertFalse(db.select("b").isEnabled());

        db.update(item("a", "Garden", false));
        db.update(item("c", "Nowhere", true)); // updates only what is stored
        assertEquals(2, db.selectAll().size());
        assertEquals("Garden", db.select("a").getName());
        assertFalse(db.select("a").isEnabled());

        db.insert(item("b", "Attic", true)); // the screen's "add" with a known UUID replaces it
        assertEquals(2, db.selectAll().size());
        assertEquals("Attic", db.select("b").getName());

        db.delete(item("a", null, false));
        assertNull(db.select("a"));
        assertEquals(1, db.selectAll().size());
    }

    /** A message from an unknown watch app stores it once, disabled, and posts a notification opening the apps screen. */
    @Test
    public void unknownWatchAppIsStoredOnceAndNotified() {
        Preferences.setScreenPreference(app(), R.string.config_auto_create_other_apps, true);
        UUID uuid = UUID.fromString("0b1c2d3e-0000-4000-8000-000000000001");
        PebbleDictionary data = new PebbleDictionary();
        data.addString(1, "x");
        watchSends(uuid, data);
        OtherAppDB db = OtherAppDB.getHelper(app());
        OtherApp stored = db.select(uuid.toString());
        assertEquals("Unknown " + uuid, stored.getName());
        assertFalse(stored.isEnabled());

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityOtherApps.class.getName(), opens.getComponent().getClassName());

        db.update(item(uuid.toString(), "Weather", true));
        watchSends(uuid, data);
        assertEquals("Weather", db.select(uuid.toString()).getName());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /** A store of schema version 1 (no enabled column) is upgraded in place and keeps its apps. */
    @Test
    public void otherAppStoreUpgradesFromVersion1() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(OtherAppDB.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE OtherApps (id TEXT PRIMARY KEY, name TEXT)");
        old.execSQL("INSERT INTO OtherApps VALUES ('a', 'Kitchen')");
        old.setVersion(1);
        old.close();
        OtherAppDB db = OtherAppDB.getHelper(app());
        assertEquals("Kitchen", db.select("a").getName());
        assertFalse(db.select("a").isEnabled());
        db.update(item("a", "Kitchen", true));
        assertTrue(db.select("a").isEnabled());
    }

    private static OtherApp item(String id, String name, boolean enabled) {
        OtherApp app = new OtherApp(app());
        app.setId(id);
        app.setName(name);
        app.setEnabled(enabled);
        return app;
    }

    private static EditTextPreference text(PreferenceActivity a, int key) {
        return (EditTextPreference) a.findPreference(a.getString(key));
    }
}
