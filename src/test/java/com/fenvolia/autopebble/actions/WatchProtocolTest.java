/*
 * Checks the sender's delivery rules against a simulated watch. watchSends injects what the watch
 * app says, answer acks or nacks a chosen SEND, and the main looper is idled so retry delays can
 * elapse. The helpers and the per-test reset come from ActionsTest, so each test starts with fresh
 * statics and a connected watch.
 */
package com.fenvolia.autopebble.actions;

import static com.fenvolia.autopebble.actions.ActionsTest.*;
import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.autopebble.activity.ActivityConfigSetTextScreen;
import com.fenvolia.autopebble.intent.IntentSetSetting;
import com.fenvolia.autopebble.pebblecommand.PebbleKeyAndValue;
import com.fenvolia.autopebble.service.ServiceFireLastIntentSetList;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.getpebble.android.kit.util.PebbleTuple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * The watch protocol's rules: splitting by the size the watch reported, nack retries, the pending screen, Send Last /
 * Save Screen / Don't Send.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchProtocolTest {

    @Before
    public void clean() {
        reset();
        watchConnected(true);
    }

    static void watchAppOpens(long maxMessageSize) {
        PebbleDictionary d = new PebbleDictionary();
        // The watch reports its maximum message size under key 10005.
        d.addUint32(10005, (int) maxMessageSize);
        watchSends(WATCH_APP, d);
    }

    /** A dictionary's size as the sender counts it: each entry's bytes plus 20. */
    static int size(PebbleDictionary d) {
        int size = 0;
        for (PebbleTuple t : d) {
            // A string counts its bytes in the platform charset plus a terminator, and any other
            // value counts its tuple length; for example, {0=abc} counts 20+3+1=24.
            size += 20 + (t.value instanceof String ? ((String) t.value).getBytes().length + 1 : t.length);
        }
        return size;
    }

    /** Acks the SENDs after the first {@code already} as they come; returns those dictionaries. */
    static List<PebbleDictionary> ackNew(int already) {
        // Waits up to three seconds for the first new SEND, then acks each one as it arrives and
        // gives the next one 300 ms. The loop bound is reread on each pass, so messages sent
        // during the loop are acked too.
        settle(() -> sendIntents().size() > already, 3000);
        for (int n = already; n < sendIntents().size(); n++) {
            answer(sendIntents().get(n), true);
            final int next = n + 1;
            settle(() -> sendIntents().size() > next, 300);
        }
        List<PebbleDictionary> all = sent();
        // A view of the list past the dictionaries already counted.
        return all.subList(already, all.size());
    }

    static String chars(int n, char c) {
        // A fresh char array is all NUL, so replacing NUL yields n copies of c.
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void splitsByTheSizeTheWatchReported() {
        watchAppOpens(124);
        assertTrue("the watch's size is kept", sendIntents().isEmpty());
        // 124 - 25 = 99: a text of 198 bytes goes as two chunks of 99 under key 0.
        String text = chars(99, 'a') + chars(99, 'b');
        Result fired = editAndFire(ActivityConfigSetTextScreen.class, R.string.config_Text, text, R.string.config_TapCommand, chars(40, 't'));
        List<PebbleDictionary> sent = ackAll();
        settle(() -> fired.completionCode != null, 5000);
        for (PebbleDictionary d : sent) {
            // A chunk of 99 counts 20+99+1=120. Any further entry adds at least 21 and would pass
            // 124, so the type and the tap command travel in messages of their own.
            assertTrue(show(d) + " is past the watch's size", size(d) < 124);
        }
        assertEquals(List.of("{10011=4}", "{0=" + chars(99, 'a') + "}", "{0=" + chars(99, 'b') + "}", "{10013=" + chars(40, 't') + ", 10014=1}"),
                show(sent));

        // An entry without a value is skipped and the next one is still measured.
        watchAppOpens(64);
        IntentSetSetting setting = new IntentSetSetting(app());
        setting.setSetting(new PebbleKeyAndValue(10023, (String) null));
        setting.setTapCommand(chars(30, 't'));
        setting.fire(r -> { });
        // Only the SENDs after the first part's are acked and size-checked, against the new limit
        // of 64.
        for (PebbleDictionary d : ackNew(sent.size())) {
            assertTrue(show(d) + " is past the watch's size", size(d) < 64);
        }
    }

    @Test
    public void nackRetriesThreeTimesThenGivesUpAndTheWatchAsksForTheScreen() {
        Result fired = editAndFire(ActivityConfigSetList.class, R.string.config_ListHeader, "H", R.string.config_CommandLabels, "A,B",
                R.string.config_OpenPhoneAppOnSetList, true);
        settle(() -> sendIntents().size() == 1, 3000);
        // Nacks the first message, then idles the looper for one second so the retry delay passes.
        answer(sendIntents().get(0), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> sendIntents().size() == 2, 1000);
        assertEquals("a nack resends the same message", show(sent().get(0)), show(sent().get(1)));
        answer(sendIntents().get(1), true);
        settle(() -> sendIntents().size() == 3, 1000);
        // Four nacks on the second message: three of them cause resends and the fourth gives up.
        // That makes 2+1+3=6 SENDs, and the first and last copies of the second message match.
        for (int n = 0; n < 4; n++) {
            answer(sendIntents().get(sendIntents().size() - 1), false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
        settle(() -> fired.completionCode != null, 3000);
        List<String> sent = show(sent());
        assertEquals("an ack resets the count: 3 retries after the second message", 6, sent.size());
        assertEquals(sent.get(2), sent.get(5));
        assertEquals("giving up is reported as the code says", -1, fired.finalCode());
        assertNotNull("open the watch app on failure", last("com.getpebble.action.app.START"));
        assertTrue("the screen stays pending", UtilAutoPebble.isThereOneShotList(app()));

        PebbleDictionary ask = new PebbleDictionary();
        // Key 10002 is how the watch asks for the pending screen, and the whole screen is resent
        // starting from its first message.
        ask.addString(10002, "1");
        watchSends(WATCH_APP, ask);
        List<String> resent = show(ackNew(6));
        assertEquals(List.of("{10001=H, 10011=2}", "{0=A, 1=B}", "{9999=2, 10014=1}"), resent);
        settle();
        assertFalse(UtilAutoPebble.isThereOneShotList(app()));
    }

    @Test
    public void pendingScreenIsSentWhenTheWatchAppOpens() {
        // With the watch disconnected, the action still completes with -1, but the screen is only
        // kept pending.
        watchConnected(false);
        Result fired = editAndFire(ActivityConfigSetTextScreen.class, R.string.config_ListHeader, "T", R.string.config_Text, "later");
        settle(() -> fired.completionCode != null, 5000);
        assertEquals(-1, fired.finalCode());
        assertTrue(sendIntents().isEmpty());
        assertTrue(UtilAutoPebble.isThereOneShotList(app()));

        watchConnected(true);
        watchAppOpens(124);
        // With 124 bytes allowed, the whole text screen fits in one dictionary.
        assertEquals(List.of("{0=later, 10001=T, 10011=4, 10014=1}"), show(ackAll()));
        settle();
        assertFalse("delivered, no longer pending", UtilAutoPebble.isThereOneShotList(app()));
        watchAppOpens(124);
        settle();
        assertEquals("nothing pending, nothing re-sent", 1, sendIntents().size());

        // With nothing pending the service ends.
        ServiceFireLastIntentSetList service = Robolectric.buildService(ServiceFireLastIntentSetList.class, new Intent()).create()
                .startCommand(0, 1).get();
        // Started with an empty intent and nothing pending, the service must stop itself within
        // two seconds; settle's boolean result reports whether the condition held.
        assertTrue("the service stops", settle(() -> shadowOf(service).isStoppedBySelf(), 2000));
    }

    @Test
    public void sendLastSaveScreenAndDontSend() {
        // Save Screen together with Don't Send stores the list under ID s without sending it.
        Result saved = editAndFire(ActivityConfigSetList.class, R.string.config_ID, "s", R.string.config_CommandLabels, "A",
                R.string.config_SaveScreen, true, R.string.config_DontSet, true);
        settle(() -> saved.completionCode != null, 5000);
        assertEquals(-1, saved.finalCode());
        assertTrue("Don't Send sends nothing", sendIntents().isEmpty());

        Result last = editAndFire(ActivityConfigSetList.class, R.string.config_ID, "s", R.string.config_SendLast, true);
        // Send Last with the same ID sends the stored list, even though this fire set no labels.
        assertEquals(List.of("{10011=2, 10018=" + "s".hashCode() + "}", "{0=A, 9999=1}", "{10014=1}"), deliver(last));
        assertEquals(-1, last.finalCode());

        // An ID with nothing saved fails the action and sets %errmsg.
        Result none = editAndFire(ActivityConfigSetList.class, R.string.config_ID, "other", R.string.config_SendLast, true);
        settle(() -> none.completionCode != null, 5000);
        assertTrue("no saved screen fails", none.finalCode() != -1);
        assertEquals("No Last screen to send", none.var("%errmsg"));
    }
}
