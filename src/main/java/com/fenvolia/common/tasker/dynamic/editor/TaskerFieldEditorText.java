/*
 * Edits a free-text String input with an edit-text widget; text goes in and out unchanged. Being
 * an EditTextPreference, it also gets the annotation's edit-text properties from the activity in
 * the base getPreference.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.EditTextPreference;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorText extends TaskerFieldEditorString<EditTextPreference> {
    public TaskerFieldEditorText(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setText(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getText();
    }

    @Override
    protected EditTextPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new EditTextPreference(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        boolean rightTypeBase = super.isRightType(inputMethod);
        // Requires isNull on Options, the opposite test to the options editors, and this editor is
        // tried first in TaskerFieldEditors.
        return rightTypeBase && TaskerDynamicInput.isNull(inputMethod.getTaskerInput().Options());
    }
}
