/*
 * Provides the base behaviour for Tasker action plugins. fireBase checks the alpha gate (isAlpha
 * true and isLicensedAlpha false) before running fire, and the callback version of fire runs the
 * synchronous fire on a new thread. The setting helpers read a stored selection and turn it into
 * enable, disable or toggle on a screen preference. The selected field names come from the stored
 * config_FieldsToGet list, or from defaults that subclasses add through getDefaultFieldsToGet.
 * Those names filter a lazily cached variable list, and fillLocalVarsAndValues uses them to add
 * values from the last received update.
 */
package com.fenvolia.common.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {

    public IntentTaskerActionPlugin(Context context) {
        super(context);
    }

    public IntentTaskerActionPlugin(Intent intent) {
        super(intent);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent) {
        super(context, intent);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent, boolean isRegularIntent) {
        super(context, intent, isRegularIntent);
    }

    public IntentTaskerActionPlugin(Context context, String prefKeyWithIntentUri) {
        super(context, prefKeyWithIntentUri);
    }

    /**
     * This returns true when either hook returns a class; with both defaults returning null, the
     * action is not long running.
     */
    boolean isLongRunning() {
        return getLongRunningServiceClass() != null || getLongRunningActivityClass() != null;
    }

    /**
     * The cast throws ClassCastException when the plugin was built with a non-Activity context.
     */
    public Activity getActivityContext() {
        return (Activity) context;
    }

    protected ActionFireResult getResultLiteVersion() {
        return new ActionFireResult(false, "lite", "Action not ran because you're running the lite version.");
    }

    /**
     * This is set only through the package-private setCallback, so it stays null unless code in
     * this package assigns it.
     */
    private Action<ActionFireResult> callback;

    protected Action<ActionFireResult> getCallback() {
        return callback;
    }

    void setCallback(Action<ActionFireResult> callback) {
        this.callback = callback;
    }

    /**
     * When the gate blocks, the callback runs at once on the caller's thread with the "asub"
     * result. Otherwise fire(callback) delivers the result later from a separate thread, so
     * callers must not assume which thread calls back.
     */
    public void fireBase(final Action<ActionFireResult> callback) {
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            callback.run(getAlphaNotSubbedResult());
        } else {
            fire(callback);
        }
    }

    /**
     * Unlike the callback variant, this can return null, because fire() returns null unless a
     * subclass overrides it.
     */
    public ActionFireResult fireBase() {
        ActionFireResult result;
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            result = getAlphaNotSubbedResult();
        } else {
            result = fire();
        }
        return result;
    }

    private ActionFireResult getAlphaNotSubbedResult() {
        return new ActionFireResult(false, "asub", "Alpha - not subscribed");
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread. A null result from
     * fire() is replaced with ActionFireResult(false), so the callback never receives null.
     */
    public void fire(final Action<ActionFireResult> callback) {
        new Thread() {
            @Override
            public void run() {
                ActionFireResult result = fire();
                if (result == null)
                    result = new ActionFireResult(false);
                callback.run(result);
            }
        }.start();
    }

    /**
     * Subclasses override this to do the work; the default returns null.
     */
    public ActionFireResult fire() {
        return null;
    }

    public Class<?> getLongRunningServiceClass() {
        return null;
    }

    public Class<?> getLongRunningActivityClass() {
        return null;
    }

    protected void changeBooleanSetting(int configScreenId, int appSettingId) {
        String value = getTaskerValue(configScreenId);
        changeBooleanSetting(value, appSettingId);
    }

    /**
     * A value of "1" stores true and "2" stores false. A value of "3" flips the stored value,
     * reading an unset preference as false, so it becomes true. Null or any other string leaves
     * the preference untouched.
     */
    protected void changeBooleanSetting(String value, int appSettingId) {
        if (value != null) {
            if (value.equals("1")) {
                Preferences.setScreenPreference(context, appSettingId, true);
            } else if (value.equals("2")) {
                Preferences.setScreenPreference(context, appSettingId, false);
            } else if (value.equals("3")) {
                Preferences.setScreenPreference(context, appSettingId, !Preferences.getScreenPreferenceBoolean(context, appSettingId, false));
            }
        }
    }


    protected Boolean getBooleanSetting(int configScreenId, boolean currentValue) {
        String value = getTaskerValue(configScreenId);
        return getBooleanSetting(value, currentValue);
    }
    /**
     * Null means "leave unchanged" and is returned for null or unrecognised values. For example,
     * "3" with currentValue true gives false.
     */
    protected Boolean getBooleanSetting(String value, boolean currentValue) {
        if (value != null) {
            if (value.equals("1")) {
                return true;
            } else if (value.equals("2")) {
                return false;
            } else if (value.equals("3")) {
                return !currentValue;
            }
        }
        return null;
    }
    /**
     * The stored value is looked up in the values array and the entry at the same position is
     * returned as the display label.
     */
    protected String getSelectedBooleanSetting(int configScreenId) {
        String value = getTaskerValue(configScreenId);
        return getEntryFromListValue(R.array.config_unchangedenabledisable_values, R.array.config_unchangedenabledisable_entries, value);
    }

    /**
     * A null selection and DontChange both make handleSettingAction run neither runnable.
     */
    public static enum SettingAction {
        DontChange, Enable, Disable, Toggle
    }

    protected SettingAction getSelectedSettingAction(int configScreenId) {
        String value = getTaskerValue(configScreenId);
        return com.fenvolia.common.Util.getEnumFromIndex(value, SettingAction.class);

    }

    /**
     * The current preference is read before dispatch so that Toggle knows which way to flip.
     * Enable writes true and Disable writes false.
     */
    protected void handleCheckboxPreferenceSettingAction(int configScreenId, final int preferenceKeyId) {
        boolean isEnabled = Preferences.getScreenPreferenceBoolean(context, preferenceKeyId);
        handleSettingAction(getSelectedSettingAction(configScreenId), isEnabled, new Runnable() {
            @Override
            public void run() {
                Preferences.setScreenPreference(context, preferenceKeyId, true);
            }
        }, new Runnable() {
            @Override
            public void run() {
                Preferences.setScreenPreference(context, preferenceKeyId, false);
            }
        });
    }

    protected void handleSettingAction(int configScreenId, boolean isEnabled, Runnable enable, Runnable disable) {
        handleSettingAction(getSelectedSettingAction(configScreenId), isEnabled, enable, disable);
    }

    /**
     * Only one runnable runs per call. Toggle runs disable when isEnabled is true and enable
     * otherwise.
     */
    protected void handleSettingAction(SettingAction settingAction, boolean isEnabled, Runnable enable, Runnable disable) {
        if (settingAction == null) return;
        switch (settingAction) {
            case Enable:
                enable.run();
                break;
            case Disable:
                disable.run();
                break;
            case Toggle:
                if (isEnabled) {
                    disable.run();
                } else {
                    enable.run();
                }
                break;
            default:
                break;
        }
    }

    public void onActivityResume() {
    }

    /**
     * A null or empty stored list falls back to the subclass defaults, so clearing the selection
     * brings the defaults back rather than leaving nothing selected.
     */
    @Override
    public ArrayList<String> getFieldsToGet() {
        ArrayList<String> fields = getTaskerValueArrayList(R.string.config_FieldsToGet);
        if (fields == null || fields.size() == 0) {
            fields = getDefaultFieldsToGet();
        }
        return fields;
    }

    /**
     * There is no default fallback here, but the result is never null: a missing list becomes an
     * empty one.
     */
    public ArrayList<String> getFieldsToGet(int fieldsKey) {
        ArrayList<String> fields = getTaskerValueArrayList(fieldsKey);
        if (fields == null || fields.size() == 0) {
            fields = new ArrayList<>();
        }
        return fields;
    }

    /**
     * A fresh collector is filled on every call, so the hook must add the same fields each time to
     * give stable results.
     */
    private ArrayList<String> getDefaultFieldsToGet() {
        DefaultFieldsToGet defaultFieldsToGet = new DefaultFieldsToGet();
        getDefaultFieldsToGet(defaultFieldsToGet);
        return defaultFieldsToGet.getFieldsToGet();
    }

    /**
     * This is a hook for subclasses to add default field names through defaultFieldsToGet.add; the
     * default adds none.
     */
    public void getDefaultFieldsToGet(DefaultFieldsToGet defaultFieldsToGet) {

    }

    /**
     * The defaults are written under the config_FieldsToGet key only when the hook added at least
     * one field.
     */
    @Override
    protected void fillDefaultValues(ArrayList<DefaultValue> defaultValues) {
        super.fillDefaultValues(defaultValues);
        ArrayList<String> fieldsToGet = getDefaultFieldsToGet();
        if (fieldsToGet.size() > 0) {
            String key = getString(R.string.config_FieldsToGet);
            defaultValues.add(new DefaultValue(key, fieldsToGet.toArray(new String[fieldsToGet.size()])));
        }
    }

    @Override
    public void setFieldsToGet(ArrayList<String> taskerVariables) {
        setTaskerValue(R.string.config_FieldsToGet, taskerVariables);
    }


    /**
     * The list is built once and cached, using the last received update available at that moment.
     * Later updates are not reflected until a new plugin instance is created.
     */
    @Override
    public ArrayList<TaskerVariableClass> getTaskerVariables() {
        if (taskerVariables == null)
            taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context, getVarNamePrefix(), getLastReceivedUpdate(), true);
        return taskerVariables;
    }

    private ArrayList<TaskerVariableClass> taskerVariables;

    @Override
    public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
        return getSelectedTaskerVariables(getFieldsToGet());
    }

    public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(int fieldsToGetResId) {
        return getSelectedTaskerVariables(getFieldsToGet(fieldsToGetResId));

    }

    /**
     * The result follows the order of getTaskerVariables, not the order of fields. Names in fields
     * that match no variable are ignored.
     */
    public ArrayList<TaskerVariableClass> getSelectedTaskerVariables(ArrayList<String> fields) {
        ArrayList<TaskerVariableClass> variablesSelected = new ArrayList<>();
        for (TaskerVariableClass taskerVariable : getTaskerVariables()) {
            if (fields.contains(taskerVariable.getName()))
                variablesSelected.add(taskerVariable);
        }
        return variablesSelected;
    }

    public String getFieldsToGetEntry(int fieldsKey) {
        return getFieldsToGetEntry(getSelectedTaskerVariables(fieldsKey));
    }

    /**
     * Labels are joined with ", ". For example, "A" and "B" give "A, B".
     */
    public String getFieldsToGetEntry(ArrayList<TaskerVariableClass> taskerVariables) {
        StringBuilder builder = new StringBuilder();
        for (TaskerVariableClass variable : taskerVariables) {
            if (builder.length() > 0) builder.append(", ");
            builder.append(variable.getLabel());
        }
        return builder.toString();
    }

    @Override
    public String getFieldsToGetEntry() {
        return getFieldsToGetEntry(getSelectedTaskerVariables());
    }

    /**
     * An empty selection is returned as null instead of an empty list. Because getFieldsToGet
     * falls back to defaults, this happens only when no fields are stored and the hook adds none.
     */
    @Override
    protected ArrayList<String> getOnlyAddTheseTaskerVariables() {
        ArrayList<String> fieldsToGet = getFieldsToGet();
        if (fieldsToGet.size() == 0)
            fieldsToGet = null;
        return fieldsToGet;
    }

    @Override
    protected void appendToStringBlurb(StringBuilder blurb) {
        super.appendToStringBlurb(blurb);
        appendIfNotNull(blurb, "Fields To Get", getFieldsToGetEntry());
    }

    /**
     * The FieldsToGet key is registered only while hasFieldsToGet returns true, which is the
     * default.
     */
    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        if (hasFieldsToGet())
            addSetKey(R.string.config_FieldsToGet);
    }


    protected boolean hasFieldsToGet() {
        return true;
    }

    protected Object getLastReceivedUpdate() {
        return null;
    }

    /**
     * Nothing beyond the superclass values is added when there is no last update. Otherwise the
     * update's variables, limited to the selected fields, are merged into extraValues. Properties
     * of type IntentTaskerPropertiesWithUpdate then get the raw update to add their own entries.
     */
    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> extraValues) {
        super.fillLocalVarsAndValues(extraValues);
        Object lastReceivedUpdate = getLastReceivedUpdate();
        if (lastReceivedUpdate == null) return;
        extraValues.putAll(getLocalVarAndValues(context, getVarNamePrefix(), lastReceivedUpdate, getOnlyAddTheseTaskerVariables()));
        IntentTaskerProperties properties = getProperties();
        if (properties != null && IntentTaskerPropertiesWithUpdate.class.isAssignableFrom(properties.getClass())) {
            ((IntentTaskerPropertiesWithUpdate) properties).fillLocalVarsAndValues(extraValues, lastReceivedUpdate);
        }
    }

    public int isOrderedBroadcastRequired() {
        return PreferenceActivitySingle.NOT_SYNCHRONOUS_TIMEOUT;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * This collects default field names in insertion order; duplicates are kept.
     */
    protected class DefaultFieldsToGet {
        private ArrayList<String> fieldsToGet = new ArrayList<>();

        public ArrayList<String> getFieldsToGet() {
            return fieldsToGet;
        }

        public void add(String... fields) {
            fieldsToGet.addAll(Arrays.asList(fields));

        }
    }
}
