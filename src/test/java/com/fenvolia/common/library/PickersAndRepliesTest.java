/*
 * Checks three helpers that code holding only a Context can use. ActivityBlank hands a live
 * activity to a background thread, which shows a three-choice dialog on it and starts an activity
 * for a result. DialogTimePicker.TimeSpan tests whether now falls inside a daily window that may
 * wrap past midnight. NotificationInfo.reply sends text through a notification's wearable reply
 * action. Answers arrive on the main looper, so the test thread drives it with settle() while the
 * caller thread waits for them.
 */
package com.fenvolia.common.library;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.fenvolia.common.activity.ActivityBlank;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogTimePicker;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common21.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Code that holds only a Context (a receiver, a service) gets a live activity from ActivityBlank, asks the user a
 * three-way question on it and starts a picker from it; the time picker's daily window; and a notification's wearable
 * reply action answered through NotificationInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersAndRepliesTest {

    @Test
    public void blankActivityCarriesABlockingQuestion() throws Exception {
        // Without this, settle() would leave ActivityBlank queued instead of creating it when
        // getActivity starts it.
        launchWhenStarted(ActivityBlank.class);
        AtomicReference<ActivityBlank> blank = new AtomicReference<>();
        AtomicReference<Dialog3Choices.ThreeChoices> choice = new AtomicReference<>();
        // The caller runs off the main thread because it waits for the activity and for the
        // answer, while the test thread idles the main looper through settle().
        Thread caller = new Thread(() -> {
            blank.set(ActivityBlank.getActivity(app()));
            choice.set(Dialog3Choices.show(blank.get(), "Door", "Open the door?", "Yes", "No", "Later", 10000));
        });
        caller.start();
        // Each settle pass idles the looper and creates started activities until the dialog is
        // showing.
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        // getActivity returns the same instance that ActivityBlank keeps in its static field.
        assertSame(ActivityBlank.activity, blank.get());
        assertFalse(blank.get().isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button clicked above is the third label, "Later"; choice is set only once
        // show returns on the caller thread.
        settle(() -> choice.get() != null, 5000);
        caller.join(5000);
        assertEquals(Dialog3Choices.ThreeChoices.Three, choice.get());

        // The caller starts a picker from the blank activity and gets its answer back.
        AtomicReference<Intent> picked = new AtomicReference<>();
        // The callback is keyed by request code 7, which the shadow reports back as the started
        // request code.
        blank.get().startActivityForResult(new Intent(Intent.ACTION_PICK), 7, (code, resultCode, data) -> picked.set(data));
        ShadowActivity.IntentForResult started = shadowOf(blank.get()).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // Delivering the result through the shadow routes it to the callback registered for code
        // 7.
        shadowOf(blank.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/people/1")));
        settle(() -> picked.get() != null, 5000);
        assertEquals("content://contacts/people/1", picked.get().getDataString());
    }

    @Test
    public void timeWindowCanCrossMidnight() {
        // Both ends are built from now, so the test holds at any hour: at 23:30 the window 01:30
        // to 00:30 wraps midnight and contains 23:30, while 00:30 to 01:30 does not.
        Calendar now = Calendar.getInstance();
        DialogTimePicker.TimeResult inOneHour = hoursFrom(now, 1);
        DialogTimePicker.TimeResult inTwoHours = hoursFrom(now, 2);
        // From two hours on to one hour on (through midnight): now is inside; the reverse window is not.
        assertTrue(new DialogTimePicker.TimeSpan(inTwoHours, inOneHour).isNowBetweenTimes());
        assertFalse(new DialogTimePicker.TimeSpan(inOneHour, inTwoHours).isNowBetweenTimes());
    }

    private static DialogTimePicker.TimeResult hoursFrom(Calendar now, int hours) {
        // The clone keeps now unchanged; add rolls across midnight, and only the hour and minute
        // are kept.
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.HOUR_OF_DAY, hours);
        return new DialogTimePicker.TimeResult(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
    }

    @Test
    public void replyGoesThroughTheWearableAction() {
        AtomicReference<CharSequence> replied = new AtomicReference<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replied.set(RemoteInput.getResultsFromIntent(intent).getCharSequence("answer"));
            }
        }, new IntentFilter("test.REPLY"));
        // The pending intent must be mutable so that the sender can fill in the RemoteInput
        // results.
        PendingIntent replyIntent = PendingIntent.getBroadcast(app(), 0, new Intent("test.REPLY").setPackage(app().getPackageName()), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("answer").setLabel("Answer").build()).build();
        // The action is attached only through WearableExtender, so reply has to find it there and
        // not among the regular actions.
        Notification withReply = new Notification.Builder(app(), "chat").extend(new Notification.WearableExtender().addAction(action)).build();

        ActionFireResult result = NotificationInfo.reply(app(), posted(withReply), "on my way");
        settle(() -> replied.get() != null, 5000);
        assertTrue(result.success);
        assertEquals("on my way", replied.get().toString());

        // A notification with no reply action fails with the error code "noargs".
        ActionFireResult noReply = NotificationInfo.reply(app(), posted(new Notification.Builder(app(), "chat").build()), "hi");
        assertEquals("noargs", noReply.errorCode);
    }

    private static StatusBarNotification posted(Notification notification) {
        // Wraps the notification as posted by another package, with id 1, uid 10001 and the
        // current user.
        return new StatusBarNotification("com.chat", "com.chat", 1, null, 10001, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }
}
