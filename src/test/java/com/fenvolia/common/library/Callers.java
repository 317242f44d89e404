/*
 * Helpers that stand in for what a library caller writes: a plug-in factory, and a receiver that
 * answers Tasker's broadcasts. factory builds a plug-in through the given function only for
 * intents of the given type. answerFire wraps that factory in a fire receiver, and answerTasker
 * registers a receiver for an action after unregistering every receiver already registered for it.
 */
package com.fenvolia.common.library;

import static com.fenvolia.host.Hosts.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvolia.common.tasker.BroadcastReceiverFire;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;

import org.robolectric.shadows.ShadowApplication;

import java.util.function.BiFunction;

/** The parts every caller of the library writes: a plug-in factory and the receiver Tasker talks to. */
final class Callers {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Callers() {
    }

    static IntentTaskerActionPluginFactory factory(Context context, Class<?> type, BiFunction<Context, Intent, IntentTaskerActionPlugin> make) {
        return new IntentTaskerActionPluginFactory(context) {
            @Override
            public IntentTaskerActionPlugin get(Intent intent) {
                // An intent of any other plug-in type yields null rather than a plug-in built from
                // the wrong data.
                return IntentTaskerPlugin.isOfType(this.context, intent, type) ? make.apply(this.context, intent) : null;
            }

            @Override
            public IntentTaskerActionPlugin getFromRegularIntent(Intent intent) {
                // Only intents from Tasker are mapped here; a regular intent never yields a
                // plug-in.
                return null;
            }
        };
    }

    /** The caller's fire receiver for one plug-in type. */
    static void answerFire(Class<?> type, BiFunction<Context, Intent, IntentTaskerActionPlugin> make) {
        // The action is the Locale/Tasker plug-in fire-setting broadcast. The receiver builds its
        // factory lazily from the context it is given.
        answerTasker("com.twofortyfouram.locale.intent.action.FIRE_SETTING", new BroadcastReceiverFire() {
            @Override
            protected IntentTaskerPluginFactory<IntentTaskerActionPlugin> getIntentFactory(Context context) {
                return factory(context, type, make);
            }
        });
    }

    /** The caller's app answers Tasker's action with its own receiver, in place of this app's. */
    static void answerTasker(String action, BroadcastReceiver receiver) {
        // Removes every receiver already registered for the action, so a broadcast reaches only
        // the caller's receiver and not both.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                app().unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
        app().registerReceiver(receiver, new IntentFilter(action));
    }
}
