package com.fenvolia.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.fenvolia.common.tasker.IntentTaskerPlugin;

/**
 * Stand-in for the Google Analytics tracker. No analytics service here: nothing is sent.
 */
public class Analytics {

    public static void trackEvent(Context context, String category, String action, String label) {
    }

    public static void trackActivity(Activity activity) {
    }

    public static void trackBroadcastReceiverTasker(Context context, BroadcastReceiver receiver, IntentTaskerPlugin taskerIntent, String how) {
    }
}
