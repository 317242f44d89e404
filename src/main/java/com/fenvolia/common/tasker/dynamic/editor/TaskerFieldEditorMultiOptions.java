/*
 * Edits a String input whose annotation declares Options and sets IsOptionsMultiple, using a
 * multi-select list. The stored string is a CSV of chosen entries. It is split into a set for the
 * widget and for the screen preference, and on save the widget's selection is joined back with
 * commas. Each option's value and key are handed to the activity's list helper to fill the list.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.annotation.TargetApi;
import android.os.Build;
import android.preference.MultiSelectListPreference;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.collections.CollectionUtils;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;
import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TaskerFieldEditorMultiOptions extends TaskerFieldEditorOptionsBase<MultiSelectListPreference> {
    public TaskerFieldEditorMultiOptions(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @Override
    protected void setPreferenceValue(String value) {
        // Turning the list into a HashSet drops duplicates and order, so saved entries come back
        // in set iteration order.
        HashSet<String> set = new HashSet<String>(Util.getArrayListFromCsv(value));
        preference.setValues(set);
    }

    /**
     * The widget persists a string set under the key, so the CSV text is stored as a set.
     */
    @Override
    protected void setScreenPreference(String value) {
        Preferences.setScreenPreference(context, getKey(), new HashSet<String>(Util.getArrayListFromCsv(value)));
    }

    @Override
    protected String getPreferenceValueSpecific() {
        ArrayList<String> values = new ArrayList<String>(preference.getValues());
        // Joins with a fixed comma rather than the input method's separator.
        return Util.getCsvFromArrayList(values, ",");
    }

    @Override
    protected MultiSelectListPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        MultiSelectListPreference prefOptions = new MultiSelectListPreference(context);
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

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        boolean rightTypeBase = super.isRightType(inputMethod);
        // This editor sits before the single-choice one in TaskerFieldEditors, so option inputs
        // with the flag land here.
        return rightTypeBase && inputMethod.getTaskerInput().IsOptionsMultiple();
    }
}
