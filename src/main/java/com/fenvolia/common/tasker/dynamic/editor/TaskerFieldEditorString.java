/*
 * Base for String inputs: fixes the value class to String and writes the value, null included,
 * unchanged to the screen preference under the editor key. Widget creation and access are left to
 * subclasses.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

public abstract class TaskerFieldEditorString<TPreference extends Preference> extends TaskerFieldEditor<String,TPreference> {
    public TaskerFieldEditorString(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(String.class, context, inputMethod, parentObject);
    }

    @Override
    protected void setScreenPreference(String value) {
        Preferences.setScreenPreference(context, getKey(), value);
    }
}
