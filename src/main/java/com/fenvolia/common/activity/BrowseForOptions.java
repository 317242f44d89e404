package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

/**
 * Lets the user pick a value for an EditTextPreference: clicking the preference asks whether to
 * pick, optionally whether to add or replace, and then shows the subclass's options. The picked
 * value is written into the preference text.
 */
public abstract class BrowseForOptions {
    protected PreferenceActivitySingle context;
    private int requestCode;
    private EditTextPreference pref;
    /**
     * When false, the picked value is appended to the existing preference text. It is set only by
     * the Add/Replace dialog.
     */
    private boolean replacing = true;

    /**
     * If a preference is given, clicking it starts browse. The listener returns true to mark the
     * click as handled.
     */
    public BrowseForOptions(PreferenceActivitySingle context, int requestCode, EditTextPreference pref) {
        this.context = context;
        this.requestCode = requestCode;
        this.pref = pref;
        if (this.pref != null) {
            context.addEditTextPrefListener(this.pref, new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrowseForOptions.this.browse();
                    return true;
                }
            });
        }
    }

    /**
     * Key of the picked value in an activity result, or null when the options are not an activity.
     */
    protected abstract String getExtraKey();

    /**
     * Null never asks and always replaces.
     */
    public abstract String getAddOrReplaceQuestionText();

    public abstract String getQuestionTitle();

    public abstract String getQuestionText();

    /**
     * Shows the options. The choice must end in setSelectedValue.
     */
    public abstract void showOptions();

    public EditTextPreference getPref() {
        return pref;
    }

    public void browse() {
        Dialog2Choices.show(context, getQuestionTitle(), getQuestionText(), "Yes", "No", new Runnable() {
            @Override
            public void run() {
                String addOrReplaceQuestionText = getAddOrReplaceQuestionText();
                String text = pref == null ? null : pref.getText();
                // Add or Replace is only asked when there is existing text to add to.
                if (addOrReplaceQuestionText != null && text != null && !text.equals("")) {
                    Dialog2Choices.show(context, "Add or Replace", addOrReplaceQuestionText, "Add", "Replace", new Runnable() {
                        @Override
                        public void run() {
                            replacing = false;
                            showOptions();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            replacing = true;
                            showOptions();
                        }
                    });
                } else {
                    replacing = true;
                    showOptions();
                }
            }
        }, null);
    }

    /**
     * A null value changes nothing. Text is written as is, any other value as its Gson JSON. May
     * be called from any thread; the preference is changed on the UI thread.
     */
    protected void setSelectedValue(Object value) {
        if (value == null || pref == null)
            return;
        String text = value instanceof String ? (String) value : UtilGson.getGson().toJson(value);
        if (!replacing) {
            String existing = pref.getText();
            if (existing != null && !existing.equals(""))
                text = existing + "," + text;
        }
        final String finalText = text;
        new UIHandler().post(new Runnable() {
            @Override
            public void run() {
                pref.setText(finalText);
                Util.dismissDialog(pref.getDialog());
            }
        });
    }

    /**
     * The owning activity forwards every result here; only this browser's own request code with
     * a value under getExtraKey is taken.
     */
    public void handleBrowseFiles(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && getExtraKey() != null && data != null)
            setSelectedValue(data.getStringExtra(getExtraKey()));
    }
}
