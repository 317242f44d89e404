/*
 * Shared base for the list editors: a String input qualifies only when its Options pass isNotNull,
 * and each Options entry becomes an Option holding a key and a value.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.Preference;
import android.support.annotation.NonNull;

import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.util.ArrayList;

public abstract class TaskerFieldEditorOptionsBase<TPreference extends Preference> extends TaskerFieldEditorString<TPreference> {
    public TaskerFieldEditorOptionsBase(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        super(context, inputMethod, parentObject);
    }

    @NonNull
    protected Options getOptions(TaskerInput taskerInput) {
        String[] options = taskerInput.Options();
        Options optionsReturn = new Options();
        // Each raw string is mapped to an Option through UtilList.select, with the activity as
        // context.
        optionsReturn.addAll(UtilList.select(context,options,new Func2<String, Option>() {
            @Override
            public Option call(String s) throws Exception {
                return new Option(s);
            }
        }));
        return optionsReturn;
    }

    @Override
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        boolean rightTypeBase = super.isRightType(inputMethod);
        return rightTypeBase && TaskerDynamicInput.isNotNull(inputMethod.getTaskerInput().Options());
    }

    private static class Options extends ArrayList<Option> {

    }

    protected static class Option {
        public Option(String string) {
            // Every entry needs a colon. For example, a:Apple gives key a and value Apple, and
            // text after a second colon is dropped. An entry of a or a: leaves one element, so
            // split[1] throws.
            String[] split = string.split(":");
            this.key = split[0];
            this.value = split[1];
        }
        public String key;
        public String value;
    }
}
