/*
 * Shows an input flagged IsScreen as a nested preference screen made by the activity's preference
 * manager. It holds no value, so the hooks are empty and setInputValue writes null back.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.PreferenceScreen;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public class TaskerFieldEditorScreen extends TaskerFieldEditor<Object, PreferenceScreen> {
    public TaskerFieldEditorScreen(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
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
    protected PreferenceScreen getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return context.getPreferenceManager().createPreferenceScreen(context);
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        // Chosen by the flag alone, whatever the method's type; it is last in the editor list, so
        // any earlier match wins.
        return inputMethod.getTaskerInput().IsScreen();
    }
}
