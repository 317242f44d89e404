/*
 * Base for editors that turn one reflected input method into an Android preference and later copy
 * the user's choice back. getPreference builds the widget through the subclass hook and applies
 * key, title, summary and dialog title from the TaskerInput annotation. It then pushes the current
 * value, or the annotation's resource default, into both the widget and the screen preference.
 * setInputValue reads the widget back through getPreferenceValueSpecific and writes it to the
 * input method, so it must follow getPreference, which fills the shared preference field.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;
import com.fenvolia.common.tasker.dynamic.TaskerInput;

public abstract class TaskerFieldEditor<T,TPreference extends Preference> {
    protected ActivityConfigDynamic context;
    protected TaskerDynamicInput.TaskerDynamicInputMethod inputMethod;
    protected TPreference preference;
    private Class<T> clss;
    protected Object parentObject;

    public TaskerFieldEditor(Class<T> clss, ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        this.clss = clss;
        this.context = context;
        this.inputMethod = inputMethod;
        this.parentObject = parentObject;
    }

    public String getKey() {
        return inputMethod.getKey();
    }

    /**
     * Accepts any method whose type is assignable to the editor's class, so an Object editor would
     * take every input; those subclasses override this.
     */
    public boolean isRightType(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        return getClss().isAssignableFrom(inputMethod.getType());
    }

    public Preference getPreference() {
        TaskerInput taskerInput = inputMethod.getTaskerInput();
        // Methods without a TaskerInput annotation get no preference.
        if (taskerInput == null) return null;
        preference = getPreferenceSpecific(taskerInput,inputMethod);

        preference.setKey(getKey());
        if (EditTextPreference.class.isAssignableFrom(preference.getClass())) {
            EditTextPreference pref = (EditTextPreference) preference;
            context.addEditTextProperties(pref,taskerInput);
        }

        String title = context.getString(taskerInput.Name());
        preference.setTitle(title);
        String summary = context.getString(taskerInput.Description());
        if (Util.isNotEmpty(summary))
            preference.setSummary(summary);
        if (DialogPreference.class.isAssignableFrom(preference.getClass())) {
            DialogPreference pref = (DialogPreference) preference;
            pref.setDialogTitle(title);
        }

        T value = (T) inputMethod.getValue();
        int defaultInt = taskerInput.DefaultValue();
        // The resource default is used only when the method holds null and DefaultValue is not the
        // sentinel; its text is parsed by the converter for this editor's class.
        if (value == null && TaskerDynamicInput.isNotNull(defaultInt)) {
            String defaultStringValue = context.getString(defaultInt);
            value = getValueFromString(defaultStringValue,inputMethod.getSeparator());
        }
        setPreferenceValue(value);

        // Receives null when there is neither a value nor a default.
        setScreenPreference(value);

        return preference;
    }

    protected T getValueFromString(String defaultStringValue, String separator) {
        return TaskerFieldEditors.convert(getClss(), defaultStringValue, separator);
    }

    public T setInputValue() {
        // Returns null without writing until getPreference has built the widget; setter failures
        // are reported and the read value is still returned.
        if (preference == null) return null;
        T value = getPreferenceValueSpecific();
        try {
            inputMethod.setValue(value);
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(context,e);
        }
        return value;
    }

    public Class<T> getClss() {
        return clss;
    }

    protected abstract void setScreenPreference(T value);

    protected abstract TPreference getPreferenceSpecific(TaskerInput taskerInput, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod);

    protected abstract void setPreferenceValue(T value);

    protected abstract T getPreferenceValueSpecific();
}
