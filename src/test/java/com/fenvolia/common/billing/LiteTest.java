/*
 * Tests that the trial and the lite mode gate the app, using Robolectric with the Hosts helpers
 * acting as Tasker and as the watch. Each test that needs lite mode first calls trialOver, which
 * moves the stored trial start into the past. After each test, unpaid resets the static IabHelper
 * inventory so that a purchase added in one test does not reach the next. The tests cover command
 * matching cut short in lite mode, the unlock dialog that leads to the purchase screen, a purchase
 * being refused and then owned, and the licence-check replies that decide whether the app is lite.
 */
package com.fenvolia.common.billing;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigReceiveCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiteTest {
    /**
     * Package name that the licence replies below give as the app that does the unlocking.
     */
    private static final String UNLOCKER = UtilAutoPebble.AUTOPEBBLE_PACKAGE;

    @After
    public void unpaid() {
        // IabHelper.inventory is static, so without this reset a purchase added in one test would
        // leave the app unlocked in the tests that follow.
        IabHelper.inventory = new Inventory();
    }

    private static void trialOver() {
        // Stores a trial start eight days before now (86400000 ms per day), which these tests
        // treat as past the trial.
        Preferences.setScreenPreference(app(), "trialstart", System.currentTimeMillis() - 8 * 86400000L);
    }

    /**
     * Sends the command from the watch app under dictionary key 10000, then runs a Tasker query of
     * the condition and returns its result code.
     */
    private static int matches(Intent condition, String command) {
        PebbleDictionary data = new PebbleDictionary();
        data.addString(10000, command);
        watchSends(WATCH_APP, data);
        return query(condition, null).code;
    }

    /**
     * Finds the posted notification titled "Using lite version" and returns its text, or null when
     * no such notification was posted.
     */
    private static String liteNotification() {
        for (Notification n : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Using lite version".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n.extras.getString(Notification.EXTRA_TEXT);
            }
        }
        return null;
    }

    /**
     * Presses a button on the newest dialog, then settles so the work the click starts runs before
     * the caller's checks.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /**
     * Creates and sets up the purchase screen for the given intent, then settles so its billing
     * result and toast are in place.
     */
    private static ActivityBuyFullVersion buy(Intent intent) {
        ActivityBuyFullVersion activity = Robolectric.buildActivity(ActivityBuyFullVersion.class, intent).setup().get();
        settle();
        return activity;
    }

    @Test
    public void trialMatchesInFullThenLiteCutsToFiveCharacters() {
        Intent condition = edit(ActivityConfigReceiveCommand.class, EDIT_CONDITION, null, a ->
                ((EditTextPreference) a.findPreference(a.getString(R.string.config_Command))).setText("lights on"));
        query(condition, null); // Tasker's first query when the profile becomes active
        // While the trial runs, the full stored command "lights on" is compared with the received
        // "lights on", so the condition is satisfied.
        assertEquals(CONDITION_SATISFIED, matches(condition, "lights on"));
        assertNull(liteNotification());

        trialOver();
        // After the trial the stored command is cut to five characters, "light", which no longer
        // equals "lights on", so the same command now fails and the notification names the cut
        // value.
        assertEquals(CONDITION_UNSATISFIED, matches(condition, "lights on"));
        assertEquals("Command truncated to light", liteNotification());
    }

    @Test
    public void configScreenUnlockGoesThroughAutoAppsUnpaid() {
        trialOver();
        // Opening the config screen after the trial asks whether to unlock, and the positive
        // button starts the purchase screen.
        Robolectric.buildActivity(ActivityConfigReceiveCommand.class, new Intent(EDIT_CONDITION)).setup();
        settle();
        assertEquals("Unlock app now?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityBuyFullVersion.class.getName(), started.getComponent().getClassName());

        // The purchase screen's positive button opens the store page of the hub app and finishes
        // the screen, and nothing was bought, so the app stays lite.
        ActivityBuyFullVersion buy = buy(started);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.fenvolia.autoappshub", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(buy.isFinishing());
        assertTrue(UtilAutoPebble.isLite(app()));
    }

    @Test
    public void refusedPurchaseStaysLiteAndOnlyAPurchaseUnlocks() {
        trialOver();
        // With the inventory empty, the purchase reports billing as unavailable, finishes, and
        // leaves the app lite.
        ActivityBuyFullVersion buy = buy(ActivityBuyFullVersion.getBuyFullVersionActivityIntent(app(), UtilAutoPebble.PUBLIC_KEY, false, null, false));
        assertEquals("Purchase not successful... Billing unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertTrue(UtilAutoPebble.isLite(app()));

        // the billing stand-in made to own the purchase, as Play would after a real one
        IabHelper.inventory.addPurchase(new Purchase(ActivityBuyFullVersion.FULL_VERSION_SKU));
        // The same request now finds the SKU already owned, so it reports the earlier purchase,
        // finishes, and unlocks the app.
        buy = buy(ActivityBuyFullVersion.getBuyFullVersionActivityIntent(app(), UtilAutoPebble.PUBLIC_KEY, false, null, false));
        assertEquals("Full version already bought. Unlocking...", ShadowToast.getTextOfLatestToast());
        assertTrue(buy.isFinishing());
        assertFalse(UtilAutoPebble.isLite(app()));
    }

    @Test
    public void unlockAppProtocolStoresNotLicensed() {
        // this app plays the unlock app too: its service asks the licence check and calls back
        licenceReply(ServiceCheckLicense.IS_LICENSED, app().getPackageName());
        // A licensed reply naming this app is stored first. The request then goes to the callback
        // service with this app's package and the unlock key. After the round trip, the stored
        // licence for this app is expected to be not licensed.
        app().startService(new Intent().setClassName(app(), ServiceCheckLicense.CALLBACK_SERVICE_CLASS)
                .putExtra(ServiceCheckLicense.CALLBACK_SERVICE_PACKAGE, app().getPackageName())
                .putExtra(ServiceCheckLicense.LICENSED_APP_PUBLIC_KEY, UtilAutoPebble.UNLOCK_KEY));
        settle();
        assertFalse(ServiceCheckLicense.isLicensed(app(), app().getPackageName(), true));
    }

    /**
     * Delivers one licence reply to the callback service: the action constant is the extra key and
     * the unlocker package is its value.
     */
    private static void licenceReply(String extra, String unlocker) {
        app().startService(new Intent().setClassName(app(), ServiceCheckLicense.CALLBACK_SERVICE_CLASS).putExtra(extra, unlocker));
        settle();
    }

    private static long unlockedBroadcasts() {
        // Counts the broadcasts sent so far with the IS_LICENSED action.
        return shadowOf(app()).getBroadcastIntents().stream().filter(i -> ServiceCheckLicense.IS_LICENSED.equals(i.getAction())).count();
    }

    @Test
    public void unlockAppRepliesDecideLiteAndAnnounceTheUnlockOnce() {
        // the unlock app's replies, as its licence check would send them
        licenceReply(ServiceCheckLicense.IS_LICENSED, UNLOCKER);
        // The same licensed reply arrives twice, yet only one unlock broadcast is expected.
        licenceReply(ServiceCheckLicense.IS_LICENSED, UNLOCKER);
        assertEquals(1, unlockedBroadcasts());
        // each answer below is taken past the 3-second cache of the last one
        Preferences.setScreenPreference(app(), "liteCheckingBaby", 0L);
        // With the last reply licensed, a check that asks the unlock app returns not lite.
        assertFalse(Util.isLite(app(), true, UtilAutoPebble.PUBLIC_KEY, UNLOCKER, UtilAutoPebble.UNLOCK_KEY));
        licenceReply(ServiceCheckLicense.IS_NOT_LICENSED, UNLOCKER);
        Preferences.setScreenPreference(app(), "liteCheckingBaby", 0L);
        // After the not-licensed reply, the same check returns lite.
        assertTrue(Util.isLite(app(), true, UtilAutoPebble.PUBLIC_KEY, UNLOCKER, UtilAutoPebble.UNLOCK_KEY));
    }
}
