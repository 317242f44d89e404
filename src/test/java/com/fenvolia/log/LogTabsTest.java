/*
 * Robolectric tests for the log screen ActivityLogTabs, which shows one pager tab per log
 * category. Rows are written by sending watch commands, firing a screen setting, starting the
 * licence check or calling insertLog directly, and then the activity is opened and its tab titles
 * and list contents are read back. Each test starts from an empty store because the LogDB
 * singleton is reset before it runs. shown waits for a category's tab and selects it before
 * reading, so rows added after the activity opened can still be checked.
 */
package com.fenvolia.log;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTabsTest {

    @Before
    public void freshStore() throws Exception {
        // Clearing the static LogDB instance makes the next getHelper call build a new store, so
        // rows from one test never reach another test's tabs. The field name must match the one
        // declared in LogDB.
        Field instance = LogDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void command(String text) {
        PebbleDictionary data = new PebbleDictionary();
        // The text goes under dictionary key 10000, and the tests expect it back as "Pebble
        // Command: " followed by the text.
        data.addString(10000, text);
        watchSends(WATCH_APP, data);
    }

    private static ActivityLogTabs open() {
        ActivityLogTabs tabs = Robolectric.buildActivity(ActivityLogTabs.class).setup().get();
        // shown and titles read the pager adapter, so this waits until the activity has created
        // it.
        settle(() -> tabs.mSectionsPagerAdapter != null, 10000);
        return tabs;
    }

    /** Messages the tab of a category shows, top first. */
    private static List<String> shown(ActivityLogTabs tabs, String category) {
        // Rows can arrive after the activity has opened, so this waits until the category's tab
        // exists. Selecting the tab lets its fragment create rootView before the list is read.
        settle(() -> titles(tabs).contains(category), 10000);
        tabs.mViewPager.setCurrentItem(titles(tabs).indexOf(category));
        settle();
        ActivityLogTabs.DummySectionFragment fragment = tabs.mSectionsPagerAdapter.getItem(category);
        // The list holds Log items in adapter order, so index 0 is the top (newest) row. An
        // emptied store shows the single row "No Logs.".
        ListView list = (ListView) fragment.rootView.findViewById(R.id.section_label);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((Log) list.getAdapter().getItem(i)).getMessage());
        }
        return out;
    }

    private static List<String> titles(ActivityLogTabs tabs) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.mSectionsPagerAdapter.getCount(); i++) {
            out.add(tabs.mSectionsPagerAdapter.getPageTitle(i).toString());
        }
        return out;
    }

    private static void menu(ActivityLogTabs tabs, int id) {
        // A fresh menu is filled on each call so that findItem finds the id. assertTrue checks
        // that the activity handled the item, and settle lets the work it started finish.
        RoboMenu shown = new RoboMenu(tabs);
        tabs.onCreateOptionsMenu(shown);
        assertTrue(tabs.onOptionsItemSelected(shown.findItem(id)));
        settle();
    }

    @Test
    public void appPathsShowOneTabPerCategoryNewestFirst() {
        // System logs are turned on here so licensing rows are kept; storeRules shows such a row
        // being dropped while they are off.
        ActivityLogTabs.enableSystemLogs(app(), true);
        command("lights on");
        command("lights off");
        watchConnected(true);
        Intent screen = edit(ActivityConfigSetList.class, EDIT_SETTING, null, a ->
                ((EditTextPreference) a.findPreference(a.getString(R.string.config_CommandLabels))).setText("One,Two"));
        // fired as Tasker does, the watch acking while the action still runs
        app().sendOrderedBroadcast(new Intent(FIRE_SETTING).setPackage(app().getPackageName()).putExtras(screen), null);
        // The watch acknowledges the pending sends, so the Screen Setting row begins with "Sent ".
        ackAll();
        // The named package is not installed, so the check logs that it is missing and then logs
        // the not-licensed response.
        app().startService(new Intent(app(), ServiceCheckLicense.class).putExtra(ServiceCheckLicense.IS_NOT_LICENSED, "com.fenvolia.autopebble.unlock"));
        settle();

        ActivityLogTabs tabs = open();
        // Commands rows were written first, so the Commands tab comes first.
        assertEquals(List.of("Commands", "Licensing", "Screen Setting"), titles(tabs));
        assertEquals(List.of("Pebble Command: lights off", "Pebble Command: lights on"), shown(tabs, "Commands"));
        assertTrue(shown(tabs, "Screen Setting").get(0).startsWith("Sent "));
        // Newest first: the later response row is at index 0 and the earlier "not present" row is
        // last.
        List<String> licence = shown(tabs, "Licensing");
        assertEquals("Received response from full version app: not licensed", licence.get(0));
        assertEquals("com.fenvolia.autopebble.unlock not present to check license", licence.get(licence.size() - 1));
    }

    @Test
    public void aNewRowRefreshesItsTab() {
        command("first");
        ActivityLogTabs tabs = open();
        command("second");
        assertEquals(List.of("Pebble Command: second", "Pebble Command: first"), shown(tabs, "Commands"));
        // a row of a new category adds its tab; the old tab still follows its rows
        ActivityLogTabs.insertLog(app(), "bought", "Purchase");
        assertEquals(List.of("bought"), shown(tabs, "Purchase"));
        assertEquals(List.of("Commands", "Purchase"), titles(tabs));
        command("third");
        assertEquals(List.of("Pebble Command: third", "Pebble Command: second", "Pebble Command: first"), shown(tabs, "Commands"));
    }

    @Test
    public void clearEmptiesTheTabs() {
        command("first");
        ActivityLogTabs tabs = open();
        menu(tabs, R.id.config_clear);
        assertEquals(List.of("No Logs."), shown(tabs, "Commands"));
        // Clearing deletes the rows from the store, not only from the view.
        assertEquals(0, LogDB.getHelper(app()).getLogs().size());
        // the first row after clearing shows in its own tab, not in the cleared one's place
        ActivityLogTabs.insertLog(app(), "bought", "Purchase");
        assertEquals(List.of("bought"), shown(tabs, "Purchase"));
        assertEquals(List.of("Purchase"), titles(tabs));
    }

    @Test
    public void disableStopsRowsAndEnableResumes() {
        ActivityLogTabs tabs = open();
        // The same menu id toggles logging: this call turns it off and the one below turns it back
        // on.
        menu(tabs, R.id.config_disable);
        command("unseen");
        // While logging is off, a command writes no row.
        assertEquals(0, LogDB.getHelper(app()).getLogs().size());
        menu(tabs, R.id.config_disable);
        command("seen");
        assertEquals(List.of("Pebble Command: seen"), shown(tabs, "Commands"));
    }

    @Test
    public void copyGoesToClipboardOrShare() {
        command("lights on");
        ActivityLogTabs tabs = open();
        menu(tabs, R.id.config_copy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        String text = ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text, text.contains("Package: " + app().getPackageName()));
        // Each row is written as "Category - date time - message" followed by a newline. (?s) lets
        // .* span the header lines, including the Package line, that come before it.
        assertTrue(text, text.matches("(?s).*\nCommands - \\d{4}-\\d\\d-\\d\\d [0-9:.]+ - Pebble Command: lights on\n"));

        menu(tabs, R.id.config_copy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        Intent share = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the same text that was copied.
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Logs", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void storeRules() {
        // a row without a category is kept under "System", a tab like any other
        ActivityLogTabs.insertLog(app(), "plain");
        // a debug row is kept only while system logs are on
        ActivityLogTabs.insertLicenseLog(app(), "dropped");
        ActivityLogTabs.enableSystemLogs(app(), true);
        ActivityLogTabs.insertLicenseLog(app(), "kept");
        // tabs come in order of first appearance by date, a tab's rows newest first by date
        LogDB.getHelper(app()).insertLog("2020-01-01 00:00:00.000", "oldest", "Licensing");
        ActivityLogTabs tabs = open();
        assertEquals(List.of("Licensing", "System"), titles(tabs));
        assertEquals(List.of("kept", "oldest"), shown(tabs, "Licensing"));
        assertEquals(List.of("plain"), shown(tabs, "System"));
    }
}
