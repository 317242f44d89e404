/*
 * Edits a Boolean input with a checkbox. A null value leaves the box at its initial state but is
 * stored as false in the screen preference. Reading back always yields true or false from
 * isChecked.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.CheckBoxPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorBoolean extends TaskerFieldEditor<Boolean, CheckBoxPreference> {
    public TaskerFieldEditorBoolean(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(Boolean.class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(Boolean value) {
        if (value == null) {
            // Storing false keeps the screen preference a real boolean even when neither a value
            // nor a default exists.
            value = false;
        }
        Preferences.setScreenPreference(context, getKey(), value);
    }

    @Override
    protected void setPreferenceValue(Boolean value) {
        if (value != null)
            preference.setChecked(value);
    }

    @Override
    protected Boolean getPreferenceValueSpecific() {
        return preference.isChecked();
    }

    @Override
    protected CheckBoxPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new CheckBoxPreference(context);
    }
}
