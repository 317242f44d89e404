/*
 * Exercises the app's Tasker plug-ins end to end through Hosts. edit() opens a config screen and
 * collects its result, fire() and query() send Tasker's ordered broadcasts, and watchSends() plays
 * a Pebble message that makes the app broadcast REQUEST_QUERY. cleanStatics resets cached
 * singletons before each test and adds one enabled other app, so the answers name "Weather" and
 * its id. The tests cover an action answered through the long-running service and one answered
 * directly, a condition and an event matched to updates by pass-through message id, error codes
 * and variables, and the pruning of updates nobody queried.
 */
package com.fenvolia.common.tasker;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigQueryOtherApps;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommand;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveOtherAppCommandEvent;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.autopebble.intent.IntentQueryOtherApps;
import com.fenvolia.autopebble.intent.IntentTaskerActionPluginFactoryAutoPebble;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.util.LastReceiveOtherAppCommandFactory;
import com.fenvolia.autopebble.util.LastReceivedOtherAppCommand;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.LastReceivedUpdate;
import com.fenvolia.log.LogDB;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Tasker's edit / fire / query protocol through the app's screens, receivers, factories and long-running service:
 * actions answered through the service and directly, a condition and an event answered for the update their
 * REQUEST_QUERY announced, and the rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerProtocolTest {
    /**
     * The id of the other app inserted before each test; watchSends uses it as the sender UUID,
     * and the answers report it as %apotherappid1 and %apuuid.
     */
    private static final String WEATHER = "5e1c2a6b-0f0e-4c1e-9a55-3b8d2f7c1d90";

    @Before
    public void cleanStatics() throws Exception {
        // Each test gets a new Application, so cached instances from an earlier test are nulled by
        // reflection to keep their state from carrying over.
        setStatic(OtherAppDB.class, "instance", null);
        setStatic(TaskerConditionIDsDB.class, "instance", null);
        setStatic(LogDB.class, "instance", null);
        // A fresh factory replaces whatever an earlier test left in the static field.
        setStatic(LastReceivedOtherAppCommand.class, "factory", new LastReceiveOtherAppCommandFactory());
        // The user lets the app take other watch apps' messages, and "Weather" is one of them, enabled.
        Preferences.setScreenPreference(app(), R.string.config_auto_create_other_apps, true);
        OtherApp weather = new OtherApp(app());
        weather.setId(WEATHER);
        weather.setName("Weather");
        weather.setEnabled(true);
        OtherAppDB.getHelper(app()).insert(weather);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void actionAnswersThroughTheLongRunningServiceAndTheCompletionIntent() {
        // No existing bundle and no user changes: the screen's defaults alone must produce a
        // result.
        Intent edited = edit(ActivityConfigQueryOtherApps.class, EDIT_SETTING, null, null);
        assertNotNull("Query Other Apps gave Tasker no result", edited);
        assertTrue("no timeout requested, so Tasker would not wait", edited.hasExtra(REQUESTED_TIMEOUT));
        // Stored and read back by the app's factory, it keeps its settings.
        IntentQueryOtherApps stored = new IntentQueryOtherApps(app(), edited);
        // Stores the plug-in under the key "stored"; the app's factory must rebuild it with the
        // same plug-in instance id.
        stored.storeUri("stored");
        assertEquals(stored.getPluginInstanceID(), new IntentTaskerActionPluginFactoryAutoPebble(app()).getFromPref("stored").getPluginInstanceID());

        Result fired = fire(edited);

        // Code 3 on the ordered broadcast; the real answer, -1, comes on the completion intent.
        assertEquals("pending while the service works", 3, (int) fired.code);
        assertEquals(-1, (int) fired.completionCode);
        assertEquals(WEATHER, fired.var("%apotherappid1"));
        assertEquals("Weather", fired.var("%apotherappname1"));
    }

    @Test
    public void actionAnswersDirectly() {
        // DirectFire is registered at run time so that the FIRE_SETTING ordered broadcast reaches
        // it; its factory recognises only DirectQueryOtherApps intents.
        app().registerReceiver(new DirectFire(), new IntentFilter(FIRE_SETTING));

        // The plug-in object is itself the edit result; it has no REQUESTED_TIMEOUT, so no
        // completion intent is attached.
        Result fired = fire(new DirectQueryOtherApps(app()));

        assertEquals(-1, (int) fired.code);
        assertNull("no completion intent on the direct path", fired.completionCode);
        // On this path the variables travel in the ordered broadcast's result extras.
        assertEquals(WEATHER, fired.extras.getBundle(VARIABLES).getString("%apotherappid1"));
    }

    @Test
    public void conditionAnswersForTheUpdateItsRequestQueryAnnounced() {
        Intent condition = edit(ActivityConfigReceiveOtherAppCommand.class, EDIT_CONDITION, null, null);
        assertNotNull(condition);
        assertEquals("nothing received yet", CONDITION_UNSATISFIED, (int) query(condition, null).code);

        // A watch message makes the app broadcast REQUEST_QUERY, whose pass-through data tags the
        // new update.
        watchSends(UUID.fromString(WEATHER), dictionary(1, "sunny"));
        Bundle announced = lastPassThrough(ActivityConfigReceiveOtherAppCommand.class);
        assertNotNull("no REQUEST_QUERY for the condition", announced);

        // Integer.MAX_VALUE is an id no update has, so the condition stays unsatisfied.
        assertEquals("an id no update has", CONDITION_UNSATISFIED, (int) query(condition, unknownId()).code);
        Result satisfied = query(condition, announced);
        assertEquals(CONDITION_SATISFIED, (int) satisfied.code);
        assertEquals(WEATHER, satisfied.var("%apuuid"));
        assertEquals("sunny", satisfied.var("%apvalues1"));
        assertEquals("WatchToPhone", satisfied.var("%apdirection"));
        // A second query with the same id is unsatisfied, so each update satisfies the condition
        // once.
        assertEquals("fired once per update", CONDITION_UNSATISFIED, (int) query(condition, announced).code);
    }

    @Test
    public void eventFindsItsOwnUpdateById() {
        Intent event = edit(ActivityConfigReceiveOtherAppCommandEvent.class, EDIT_EVENT, null, null);
        assertNotNull(event);
        watchSends(UUID.fromString(WEATHER), dictionary(1, "sunny"));
        Bundle first = lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class);
        // A second message gives a second update with its own REQUEST_QUERY and id.
        watchSends(UUID.fromString(WEATHER), dictionary(1, "rain"));
        Bundle second = lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class);
        assertNotNull("no REQUEST_QUERY for the event", first);

        Result firstAnswer = query(event, first);
        assertEquals(CONDITION_SATISFIED, (int) firstAnswer.code);
        assertEquals("sunny", firstAnswer.var("%apvalues1"));
        // Each id picks its own update: "rain" here, even though "sunny" was answered first.
        assertEquals("rain", query(event, second).var("%apvalues1"));
        // Unlike the condition, an event with no pass-through data is not answered from the newest
        // update.
        assertEquals("an event is only answered for an announced update", CONDITION_UNSATISFIED, (int) query(event, null).code);
    }

    // ------------------------------------------------------------------ rules

    /** Failure codes and %err/%errmsg through the service; Send Last finds the saved screen again (getFromPref). */
    @Test
    public void resultCodesAndTheSavedScreen() {
        // Send Last with no saved screen fails with the completion code abs("nolast".hashCode()) +
        // 10, with %err set to abs("nolast".hashCode()).
        Result noLast = fire(editList(null, false, true));
        assertEquals(Math.abs("nolast".hashCode()) + 10, (int) noLast.completionCode);
        assertEquals(Integer.toString(Math.abs("nolast".hashCode())), noLast.var("%err"));
        assertEquals("No Last screen to send", noLast.var("%errmsg"));
        // A failure with no error code finishes with 2.
        assertEquals("failure without a code", 2, new ActionFireResult(false).getFinishResultCode());

        // Saving a "Lights" screen (SaveScreen and DontSet both set) gives Send Last a screen to
        // find on the next fire.
        assertEquals(-1, (int) fire(editList("Lights", true, false)).completionCode);
        assertEquals("Send Last found no saved screen", -1, (int) fire(editList(null, false, true)).completionCode);
    }

    /** Without a pass-through id the newest update answers; updates not asked for in 60 s are dropped. */
    @Test
    public void queriesWithoutIdUseTheNewestUpdateAndOldUpdatesArePruned() throws Exception {
        Intent condition = edit(ActivityConfigReceiveOtherAppCommand.class, EDIT_CONDITION, null, null);
        Intent event = edit(ActivityConfigReceiveOtherAppCommandEvent.class, EDIT_EVENT, null, null);
        query(condition, null);
        watchSends(UUID.fromString(WEATHER), dictionary(1, "sunny"));
        Bundle old = lastPassThrough(ActivityConfigReceiveOtherAppCommandEvent.class);
        // Keeps the update just received ("sunny") before "rain" becomes the newest.
        LastReceivedUpdate<?> oldUpdate = LastReceivedOtherAppCommand.getLastReceivedCommand(app(), null);
        watchSends(UUID.fromString(WEATHER), dictionary(1, "rain"));

        assertEquals("rain", query(condition, null).var("%apvalues1"));

        Field queried = LastReceivedUpdate.class.getDeclaredField("lastQueriedTime");
        queried.setAccessible(true);
        // Backdates the old update's last query by 61 s, past the 60 s limit.
        queried.setLong(oldUpdate, System.currentTimeMillis() - 61000);
        // Another query, here for an id no update has, lets the app drop the backdated update,
        // which then no longer answers even for its own id.
        query(event, unknownId());
        assertEquals("an old update was kept", CONDITION_UNSATISFIED, (int) query(event, old).code);
    }

    // ------------------------------------------------------------------ helpers

    private Intent editList(final String header, final boolean save, final boolean sendLast) {
        // A null header also clears the labels, and save sets both SaveScreen and DontSet.
        return edit(ActivityConfigSetList.class, EDIT_SETTING, null, list -> {
            ((EditTextPreference) list.findPreference(list.getString(R.string.config_ListHeader))).setText(header);
            ((EditTextPreference) list.findPreference(list.getString(R.string.config_CommandLabels))).setText(header == null ? null : "On");
            ((CheckBoxPreference) list.findPreference(list.getString(R.string.config_SaveScreen))).setChecked(save);
            ((CheckBoxPreference) list.findPreference(list.getString(R.string.config_DontSet))).setChecked(save);
            ((CheckBoxPreference) list.findPreference(list.getString(R.string.config_SendLast))).setChecked(sendLast);
        });
    }

    /**
     * One string value under the given integer key, as a watch app would send it.
     */
    private static PebbleDictionary dictionary(int key, String value) {
        PebbleDictionary data = new PebbleDictionary();
        data.addString(key, value);
        return data;
    }

    /** Tasker's message ids are 1..MAX_VALUE-1, so this one was never issued. */
    private static Bundle unknownId() {
        Bundle passThrough = new Bundle();
        passThrough.putInt(MESSAGE_ID, Integer.MAX_VALUE);
        return passThrough;
    }

    /**
     * Writes a static field by reflection, including private ones.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * No app action answers directly (all hand over to the long-running service), so this Query Other Apps runs
     * in the receiver and answers from a worker thread, as IntentTaskerActionPlugin.fire(callback) does.
     */
    public static class DirectQueryOtherApps extends IntentQueryOtherApps {
        public DirectQueryOtherApps(Context context) {
            super(context);
        }

        public DirectQueryOtherApps(Context context, Intent intent) {
            super(context, intent);
        }

        @Override
        public Class<?> getLongRunningServiceClass() {
            return null;
        }

        @Override
        public void fire(final Action<ActionFireResult> callback) {
            // The answer comes later, from a worker thread, so the ordered-broadcast result is set
            // after fire returns; the test's settle waits for it.
            new Thread(() -> DirectQueryOtherApps.super.fire(callback)).start();
        }
    }

    public static class DirectFire extends BroadcastReceiverFire {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerActionPluginFactory(context) {
                @Override
                public IntentTaskerActionPlugin get(Intent intent) {
                    // Only intents of DirectQueryOtherApps' type get a plug-in; any other intent
                    // gets null, as does every regular intent.
                    return IntentTaskerPlugin.isOfType(context, intent, DirectQueryOtherApps.class) ? new DirectQueryOtherApps(context, intent) : null;
                }

                @Override
                public IntentTaskerActionPlugin getFromRegularIntent(Intent intent) {
                    return null;
                }
            };
        }
    }
}
