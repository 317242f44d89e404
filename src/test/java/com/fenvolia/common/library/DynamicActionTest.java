/*
 * Tests a dynamic Tasker action built from a caller's input, output, provider, plug-in and screen
 * classes. The config screen is built from the @TaskerInput getters and stores them as JSON
 * parameters in the result bundle. Reopening the screen with that bundle restores the fields, even
 * after the default preferences are cleared. Firing then runs Provider.execute on the decoded
 * input, and the @TaskerVariable getters of its Output become Tasker variables, while an execution
 * exception becomes an error code. A second test drives the file browser and a date-time browser
 * and checks the values they store.
 */
package com.fenvolia.common.library;

import static com.fenvolia.host.Hosts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.fenvolia.autopebble.R;
import com.fenvolia.common.activity.BrowseForDateTime;
import com.fenvolia.common.dialogs.DialogDateTimePicker;
import com.fenvolia.common.tasker.TaskerVariable;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.IntentTaskerActionPluginDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicExecutionException;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutput;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProvider;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicOutputProviders;
import com.fenvolia.common.tasker.dynamic.TaskerInput;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A dynamic Tasker action as a caller writes it: an input class, an output provider, the plug-in, its screen and the
 * fire receiver that knows it. Tasker edits it, then fires it (substituting a variable into the stored input).
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActionTest {

    public static class Input extends TaskerDynamicInput {
        private String text;
        private String[] items;
        private String separator;
        private String picture;
        private More more;

        public Input(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput root) {
            super(intent, root);
            // The nested group is built with this input as its root, so its fields sit under the
            // same stored object, as "more".
            more = new More(intent, this);
        }

        @TaskerInput(Name = R.string.config_Command, Description = R.string.config_Command, Order = 1)
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }

        @TaskerInput(Name = R.string.config_CommandLabels, Description = R.string.config_CommandLabels, Order = 2)
        public String[] getItems() { return items; }
        public void setItems(String[] items) { this.items = items; }

        /**
         * Marked as the separator field. The test shows that "a;b;c" with ";" is stored as an
         * array of three items.
         */
        @TaskerInput(Name = R.string.config_Separator, Description = R.string.config_Separator, Order = 3, IsSeparator = true)
        public String getSeparator() { return separator; }
        public void setSeparator(String separator) { this.separator = separator; }

        @TaskerInput(Name = R.string.config_NotificationIcon, Description = R.string.config_NotificationIcon, Order = 4, IsFile = true, FileType = TaskerInput.FILE_TYPE_IMAGE)
        public String getPicture() { return picture; }
        public void setPicture(String picture) { this.picture = picture; }

        /**
         * As a category, More is shown in its own preference category, keyed "More", with its two
         * fields, and not in the main input list.
         */
        @TaskerInput(Name = R.string.config_ID, Description = R.string.config_ID, Order = 5, IsCategory = true)
        public More getMore() { return more; }
        public void setMore(More more) { this.more = more; }
    }

    /** A group of fields, shown as its own category. */
    public static class More extends TaskerDynamicInput {
        /**
         * The Boolean field shows as a checkbox, and a true value makes the provider upper-case
         * the text.
         */
        private Boolean loud;
        private String tags;

        public More(IntentTaskerActionPluginDynamic intent, TaskerDynamicInput root) {
            super(intent, root);
        }

        @TaskerInput(Name = R.string.config_LightMode, Description = R.string.config_LightMode, Order = 1)
        public Boolean getLoud() { return loud; }
        public void setLoud(Boolean loud) { this.loud = loud; }

        /**
         * With multiple options allowed, the field is a multi-select list of r, g and b. The
         * chosen values are stored joined by commas.
         */
        @TaskerInput(Name = R.string.config_OtherApp, Description = R.string.config_OtherApp, Order = 2, Options = {"r:Red", "g:Green", "b:Blue"}, IsOptionsMultiple = true)
        public String getTags() { return tags; }
        public void setTags(String tags) { this.tags = tags; }
    }

    public static class Output extends TaskerDynamicOutput {
        private final String echo;
        private final int count;

        Output(String echo, int count) {
            this.echo = echo;
            this.count = count;
        }

        @TaskerVariable(Label = "Echo")
        public String getEcho() { return echo; }

        @TaskerVariable(Label = "Count")
        public String getCount() { return String.valueOf(count); }

        @TaskerVariable(Label = "Target")
        public String getTarget() { return echo; }
    }

    public static class Provider extends TaskerDynamicOutputProvider<Input, Plugin> {
        @Override
        public Output execute(Input input) {
            if (input.getText().contains("fail"))
                throw new TaskerDynamicExecutionException("told to fail");
            String text = input.getMore().getLoud() ? input.getText().toUpperCase() : input.getText();
            return new Output(text, input.getItems() == null ? 0 : input.getItems().length);
        }

        @Override
        public Class<?> getOuputClass(Input input) {
            return Output.class;
        }
    }

    /**
     * The constructor taking only a context builds a new action for the screen. The one taking an
     * intent reads an action Tasker sends, and it matches the BiFunction that answerFire expects.
     */
    public static class Plugin extends IntentTaskerActionPluginDynamic<Input> {
        public Plugin(Context context) { super(context); }
        public Plugin(Context context, Intent intent) { super(context, intent); }

        @Override
        protected Class<? extends Input> getInputClass() { return Input.class; }

        @Override
        protected void addOutputProviders(TaskerDynamicOutputProviders providers) { providers.add(new Provider()); }

        @Override
        protected Class<?> getConfigActivity() { return Screen.class; }
    }

    /**
     * Both factory methods hand the screen its plug-in: a new one when nothing is stored, or one
     * read from Tasker's intent when editing.
     */
    public static class Screen extends ActivityConfigDynamic<Plugin, Input> {
        @Override
        protected Plugin instantiateTaskerIntent() { return new Plugin(this); }

        @Override
        protected Plugin instantiateTaskerIntent(Intent intent) { return new Plugin(this, intent); }
    }

    private static EditTextPreference field(Screen screen, String key) {
        // Fields are looked up by their input name as the preference key.
        return (EditTextPreference) screen.findPreference(key);
    }

    @Test
    public void editThenFire() {
        // Fire broadcasts are answered by a receiver that builds Plugin for intents of its type.
        Callers.answerFire(Plugin.class, Plugin::new);
        Intent result = edit(Screen.class, EDIT_SETTING, null, screen -> {
            PreferenceCategory fields = (PreferenceCategory) screen.findPreference(screen.getString(com.fenvolia.common.R.string.config_InputFields));
            // The main category holds only Text, Items, Separator and Picture; the More fields go
            // to their own category.
            assertEquals(4, fields.getPreferenceCount());
            assertEquals("Text", fields.getPreference(0).getKey());
            assertEquals("Items", fields.getPreference(1).getKey());
            assertEquals("config_Separator", fields.getPreference(2).getTitle().toString());
            field(screen, "Text").setText("hi %who");
            field(screen, "Items").setText("a;b;c");
            field(screen, "Separator").setText(";");
            PreferenceCategory more = (PreferenceCategory) screen.findPreference("More");
            assertEquals(2, more.getPreferenceCount());
            ((CheckBoxPreference) more.getPreference(0)).setChecked(true);
            ((MultiSelectListPreference) more.getPreference(1)).setValues(new HashSet<>(Arrays.asList("r", "b")));
        });
        assertNotNull(result);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        // The stored parameters are JSON text; a fixed marker string is removed from them before
        // parsing.
        String parameters = bundle.getString(IntentTaskerActionPluginDynamic.PARAMETERSKEY);
        assertTrue(result.getStringExtra(EXTRA_BLURB), result.getStringExtra(EXTRA_BLURB).contains("a;b;c"));
        JsonObject json = JsonParser.parseString(parameters.replaceAll("#§£§£§@VARIABLE#§£§£§@", "")).getAsJsonObject();
        assertEquals("hi %who", json.get("text").getAsString());
        // "a;b;c" with the separator ";" is stored as three array items.
        assertEquals(3, json.getAsJsonArray("items").size());
        assertTrue(json.getAsJsonObject("more").get("loud").getAsBoolean());
        assertEquals(new HashSet<>(Arrays.asList("r", "b")), new HashSet<>(Arrays.asList(json.getAsJsonObject("more").get("tags").getAsString().split(","))));
        assertTrue(Arrays.stream(result.getStringArrayExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES")).anyMatch(v -> v.startsWith("%apecho")));

        // Tasker opens the action again (after other screens used the preferences): the screen shows what was stored.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        edit(Screen.class, EDIT_SETTING, bundle, screen -> {
            assertEquals("hi %who", field(screen, "Text").getText());
            assertEquals("a;b;c", field(screen, "Items").getText());
            PreferenceCategory more = (PreferenceCategory) screen.findPreference("More");
            assertTrue(((CheckBoxPreference) more.getPreference(0)).isChecked());
            assertEquals(new HashSet<>(Arrays.asList("r", "b")), ((MultiSelectListPreference) more.getPreference(1)).getValues());
        });

        // Tasker puts the variable's value in before firing.
        bundle.putString(IntentTaskerActionPluginDynamic.PARAMETERSKEY, parameters.replace("%who", "C:\\new \"x\""));
        // %who is replaced with C:\new "x" in the stored JSON, so the backslash and quotes must
        // survive decoding. Loud is set, so "hi C:\new "x"" comes back as "HI C:\NEW "X"" in both
        // Echo and Target, the count is 3, and the final code -1 means success.
        Result fired = fire(result);
        assertEquals(-1, fired.finalCode());
        assertEquals("HI C:\\NEW \"X\"", fired.var("%apecho"));
        assertEquals("3", fired.var("%apcount"));
        assertEquals("HI C:\\NEW \"X\"", fired.var("%aptarget"));

        // The provider's TaskerDynamicExecutionException is Tasker's error.
        bundle.putString(IntentTaskerActionPluginDynamic.PARAMETERSKEY, parameters.replace("%who", "fail"));
        fired = fire(result);
        // The error code is derived from the exception message: the absolute value of its hash
        // code plus 10.
        assertEquals(Math.abs("told to fail".hashCode()) + 10, fired.finalCode());
    }

    @Test
    public void browsersFillTheirFields() {
        Intent result = edit(Screen.class, EDIT_SETTING, null, screen -> {
            // The file field: the user agrees to browse and picks a picture in the file browser.
            tap(field(screen, "Picture"));
            // Accepting the prompt from the file field starts a content picker restricted to
            // images.
            press(DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult browse = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, browse.intent.getAction());
            assertEquals("image/*", browse.intent.getType());
            // The picked file URI comes back as the activity result, and the field stores its
            // path, "/sdcard/Pictures/dog.png".
            shadowOf(screen).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Pictures/dog.png")));
            settle(() -> field(screen, "Picture").getText() != null, 5000);

            // A date and time browser the caller puts on the text field: date, then time.
            new BrowseForDateTime(screen, 50, field(screen, "Text"));
            // Tapping the field now opens the date-time browser, which shows a date picker and
            // then a time picker after each positive press.
            tap(field(screen, "Text"));
            press(DialogInterface.BUTTON_POSITIVE);
            settle(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 5000);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
            press(DialogInterface.BUTTON_POSITIVE);
            settle(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog, 5000);
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 45);
            press(DialogInterface.BUTTON_POSITIVE);
            // Waits until the time picker's result has been written into the text field as JSON.
            settle(() -> field(screen, "Text").getText() != null, 5000);
        });
        JsonObject json = JsonParser.parseString(result.getBundleExtra(EXTRA_BUNDLE).getString(IntentTaskerActionPluginDynamic.PARAMETERSKEY)).getAsJsonObject();
        assertEquals("/sdcard/Pictures/dog.png", json.get("picture").getAsString());
        // The text field holds the browser's JSON result, which reads back as "2030-01-15 07:45".
        assertEquals("2030-01-15 07:45", DialogDateTimePicker.DateTimeResult.fromJson(json.get("text").getAsString()).toString());
    }

    private static void tap(Preference preference) {
        // Calls the field's click listener directly, as a tap would, then settles so the dialog it
        // opens exists.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        settle();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }
}
