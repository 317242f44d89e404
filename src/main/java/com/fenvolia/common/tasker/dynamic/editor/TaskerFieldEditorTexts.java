/*
 * Edits a String array input as one line of text. The array is joined with the input method's
 * separator for the widget and the screen preference, and on save the widget text is split on that
 * same separator.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Without an isRightType override it matches methods typed String[], which the String editors
 * before it reject.
 */
public class TaskerFieldEditorTexts extends TaskerFieldEditor<String[], EditTextPreference> {
    public TaskerFieldEditorTexts(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(String[].class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(String[] value) {
        // Unlike setPreferenceValue, a null array is still passed to the converter here.
        Preferences.setScreenPreference(context, getKey(), convert(value));
    }

    @Override
    protected void setPreferenceValue(String[] value) {
        if (value != null)
            preference.setText(convert(value));
    }

    private String convert(String[] value) {
        return new StringConverterStringArray().convert(value,inputMethod.getSeparator());
    }

    @Override
    protected String[] getPreferenceValueSpecific() {
        return new StringConverterStringArray().convert(preference.getText(),inputMethod.getSeparator());
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new EditTextPreference(context);
    }
}
