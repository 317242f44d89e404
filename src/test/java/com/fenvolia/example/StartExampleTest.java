/*
 * A walk-through that prints as it goes. It builds the launcher screen and lists its preferences
 * with their checkbox state. It then configures a Set List action with the header "Lights" and two
 * commands, and fires it as Tasker would while the watch reports connected. Every message the app
 * sends to the Pebble app is acked, and the test prints the dictionaries and asserts that the
 * final result is -1.
 */
package com.fenvolia.example;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityConfigSetList;
import com.fenvolia.autopebble.activity.ActivityMain;
import com.getpebble.android.kit.util.PebbleDictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: the launcher screen, then one Tasker action configured in its screen, fired as Tasker fires it, and sent
 * to a connected watch whose Pebble app acks each message. Only the hosts' parts are played here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {
    @Test
    public void start() {
        ActivityMain launcher = Robolectric.buildActivity(ActivityMain.class).setup().get();
        System.out.println("Launcher: " + launcher.getString(R.string.app_name));
        PreferenceScreen screen = launcher.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Checkbox preferences show " [x]" or " [ ]"; the others show no mark.
            String state = preference instanceof CheckBoxPreference ? (((CheckBoxPreference) preference).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + preference.getTitle() + state);
        }

        // Registers the provider PebbleKit reads, so the app sees a connected watch.
        watchConnected(true);
        Intent result = edit(ActivityConfigSetList.class, EDIT_SETTING, null, list -> {
            ((EditTextPreference) list.findPreference(list.getString(R.string.config_ListHeader))).setText("Lights");
            ((EditTextPreference) list.findPreference(list.getString(R.string.config_CommandLabels))).setText("On,Off");
            ((EditTextPreference) list.findPreference(list.getString(R.string.config_CommandActions))).setText("lights on,lights off");
        });
        assertNotNull("the Set List screen gave Tasker no result", result);
        System.out.println("Tasker got the action: " + result.getStringExtra(EXTRA_BLURB));

        // With enough always true, fire returns as soon as the pending code arrives, because the
        // completion comes only after the watch acks the sends.
        Result fired = fire(result, () -> true);
        // Acks each SEND in turn until no new one arrives within 300 ms, up to 200 sends.
        List<PebbleDictionary> sent = ackAll();
        settle(() -> fired.completionCode != null, 5000);
        System.out.println("Sent to the watch:");
        for (PebbleDictionary dictionary : sent) {
            System.out.println("  " + dictionary.toJsonString());
        }
        // finalCode prefers the completion code and falls back to the ordered-broadcast code.
        System.out.println("Tasker's result code: " + fired.finalCode());
        assertEquals(-1, fired.finalCode());
    }
}
