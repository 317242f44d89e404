/*
 * Offers a combined date-and-time picker for a text preference through the BrowseForOptions base,
 * which gets null for the extra key and the add-or-replace question. showOptions reads the
 * preference text on its own thread and parses it as a stored DateTimeResult. It opens the picker
 * seeded with that value and passes the pick to setSelectedValue.
 */
package com.fenvolia.common.activity;

import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.dialogs.DialogDateTimePicker;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.google.gson.JsonSyntaxException;

public class BrowseForDateTime extends BrowseForOptions {
    public BrowseForDateTime(PreferenceActivitySingle context, int requestCode, EditTextPreference pref) {
        super(context, requestCode, pref);
    }

    @Override
    protected String getExtraKey() {
        return null;
    }

    @Override
    public String getAddOrReplaceQuestionText() {
        return null;
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.date_and_time);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_to_pick_date_and_time);
    }

    @Override
    public void showOptions() {
        // getDateTime hands back the picked value directly, so the work runs on a separate thread
        // instead of the caller's.
        new Thread(){
            @Override
            public void run() {
                EditTextPreference pref = getPref();
                String s = pref.getText();
                // Text that is not a stored date and time, such as a Tasker variable, starts the
                // pickers at now.
                DialogDateTimePicker.DateTimeResult dateTimeResultFromString = null;
                try {
                    dateTimeResultFromString = DialogDateTimePicker.DateTimeResult.fromJson(s);
                } catch (JsonSyntaxException e) {
                }
                final DialogDateTimePicker.DateTimeResult dateTime = DialogDateTimePicker.getDateTime(context, getQuestionTitle(), dateTimeResultFromString);
                setSelectedValue(dateTime);
            }
        }.start();
    }
}
