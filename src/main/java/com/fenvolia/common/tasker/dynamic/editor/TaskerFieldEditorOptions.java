/*
 * Edits a String input that declares Options as a single-choice list; the stored string is handed
 * to the ListPreference as its value and read back unchanged.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.ListPreference;

import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

/**
 * Uses the base options check only; since the multi-select editor is tried first, this one gets
 * option inputs without IsOptionsMultiple.
 */
public class TaskerFieldEditorOptions extends TaskerFieldEditorOptionsBase<ListPreference> {
    public TaskerFieldEditorOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        preference.setValue(value);
    }

    @Override
    protected String getPreferenceValueSpecific() {
        return preference.getValue();
    }

    @Override
    protected ListPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        ListPreference prefOptions = new ListPreference(context);
        // The same value and key mapping as the multi-select editor feeds the activity's list
        // helper.
        ActivityConfigDynamic.setListPreferenceValues(prefOptions, getOptions(taskerInput), new CollectionUtils.IFunc<Option, String>() {
            @Override
            public String run(Option o) {
                return o.value;
            }
        }, new CollectionUtils.IFunc<Option, String>() {
            @Override
            public String run(Option parameter) {
                return parameter.key;
            }
        });
        return prefOptions;
    }
}
