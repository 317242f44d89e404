/*
 * Tests the command condition end to end. The test configures the event on the config screen,
 * stores a received command, and queries through a query receiver that the test registers in place
 * of the app's own. It then checks the match and the variables it returns. A second test sends two
 * notification-action pending intents and checks that both commands reach AutoApps as broadcasts,
 * in the order sent.
 */
package com.fenvolia.common.library;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.tasker.ActivityConfigCommand;
import com.fenvolia.common.tasker.BroadcastReceiverQuery;
import com.fenvolia.common.tasker.Command;
import com.fenvolia.common.tasker.IntentCommand;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerConditionPluginFactory;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.IntentTaskerPluginFactory;
import com.fenvolia.common.tasker.LastReceivedCommand;
import com.fenvolia.common.tasker.ServiceAutoAppsCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The AutoApps command event: configured in ActivityConfigCommand, matched by IntentCommand when a command arrives
 * (LastReceivedCommand asks Tasker to query), answered by the caller's query receiver. And a command sent back to
 * AutoApps from a notification action through ServiceAutoAppsCommand.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandConditionTest {

    /**
     * Query receiver as a caller writes it: its factory returns an IntentCommand only for intents
     * of that type, and null otherwise.
     */
    public static class Query extends BroadcastReceiverQuery {
        @Override
        protected IntentTaskerPluginFactory<IntentTaskerConditionPlugin> getIntentFactory(Context context) {
            return new IntentTaskerConditionPluginFactory(context) {
                @Override
                public IntentTaskerConditionPlugin get(Intent intent) {
                    return IntentTaskerPlugin.isOfType(this.context, intent, IntentCommand.class) ? new IntentCommand(this.context, intent) : null;
                }
            };
        }
    }

    @Test
    public void commandMatchesWithItsVariables() {
        // Replaces any registered query receiver, so the query below is answered by Query.
        Callers.answerTasker(QUERY_CONDITION, new Query());
        // The command is a regex with the named group "state", and every available field is
        // selected so all output variables are reported.
        Intent result = edit(ActivityConfigCommand.class, EDIT_EVENT, null, screen -> {
            ((EditTextPreference) screen.findPreference(screen.getString(R.string.config_Command))).setText("lights (?<state>\\w+)");
            ((CheckBoxPreference) screen.findPreference(screen.getString(R.string.config_CommandRegex))).setChecked(true);
            MultiSelectListPreference fields = (MultiSelectListPreference) screen.findPreference(screen.getString(R.string.config_FieldsToGet));
            fields.setValues(Arrays.stream(fields.getEntryValues()).map(CharSequence::toString).collect(Collectors.toSet()));
        });
        assertNotNull(result);
        assertEquals(20000, result.getIntExtra(REQUESTED_TIMEOUT, 0));
        List<String> relevant = Arrays.asList(result.getStringArrayExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES"));
        // The named group in the regex becomes the %state variable, next to the fixed %apmessage.
        assertTrue(relevant.toString(), relevant.stream().anyMatch(v -> v.startsWith("%state")));
        assertTrue(relevant.toString(), relevant.stream().anyMatch(v -> v.startsWith("%apmessage")));

        // The text "p1 p2=:=lights on" is split at "=:=": the part before it gives the parameters,
        // so the second is "p2", and the part after it, "lights on", is the command. The regex
        // captures "on" as %state, and %apmessage keeps the whole text.
        LastReceivedCommand.setLastReceivedCommand(app(), new Command("p1 p2=:=lights on"));
        Result matched = query(result, lastPassThrough(ActivityConfigCommand.class));
        assertEquals(CONDITION_SATISFIED, (int) matched.code);
        assertEquals("on", matched.var("%state"));
        assertEquals("p1 p2=:=lights on", matched.var("%apmessage"));
        assertEquals("lights on", matched.var("%apcommand"));
        assertEquals("p2", matched.var("%apparams2"));

        LastReceivedCommand.setLastReceivedCommand(app(), new Command("fan on"));
        // "fan on" does not match "lights (?<state>\w+)", so the condition is unsatisfied.
        assertEquals(CONDITION_UNSATISFIED, (int) query(result, lastPassThrough(ActivityConfigCommand.class)).code);
    }

    @Test
    public void notificationActionSendsCommandToAutoApps() throws Exception {
        // Two pending intents with different commands. Both must be delivered, so the second must
        // not overwrite the first.
        PendingIntent first = ServiceAutoAppsCommand.getPendingIntent(app(), "door=:=open");
        PendingIntent second = ServiceAutoAppsCommand.getPendingIntent(app(), "door=:=close");
        assertTrue("Android 12 and later refuse a pending intent without mutability", shadowOf(first).isImmutable());
        first.send();
        second.send();
        // Waits up to 5000 ms for both broadcasts, since sending them runs asynchronously.
        settle(() -> commandsToAutoApps().size() == 2, 5000);
        assertEquals(Arrays.asList("door=:=open", "door=:=close"), commandsToAutoApps());
    }

    private static List<String> commandsToAutoApps() {
        // Keeps only command broadcasts addressed to the AutoApps package and returns their
        // command text in the order they were sent.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> Command.ACTION_COMMAND.equals(i.getAction()) && Command.AUTOAPPS_PACKAGE.equals(i.getPackage()))
                .map(i -> i.getStringExtra(Command.EXTRA_COMMAND)).collect(Collectors.toList());
    }
}
