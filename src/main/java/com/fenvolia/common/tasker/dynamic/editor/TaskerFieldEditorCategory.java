/*
 * Shows an input flagged IsCategory as a preference category header. It carries no value: the
 * value hooks do nothing and getPreferenceValueSpecific returns null, which setInputValue writes
 * back to the input method.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceCategory;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorCategory extends TaskerFieldEditor<Object, PreferenceCategory> {
    public TaskerFieldEditorCategory(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(Object.class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(Object value) {

    }

    @Override
    protected void setPreferenceValue(Object value) {

    }

    @Override
    protected Object getPreferenceValueSpecific() {
        return null;
    }

    @Override
    protected PreferenceCategory getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return new PreferenceCategory(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        // Chosen by the IsCategory flag alone, whatever the method's type; the method must carry a
        // TaskerInput annotation.
        return inputMethod.getTaskerInput().IsCategory();
    }
}
