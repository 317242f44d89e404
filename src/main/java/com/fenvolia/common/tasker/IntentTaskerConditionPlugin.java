/*
 * Provides the base behaviour for Tasker condition and event plugins. Constructors add the
 * EXTRA_NSR_DEPRECATED extra when isEvent returns true. isConditionSatisfiedBase applies the same
 * alpha gate as actions before calling the subclass check. Pass-through data is read from the
 * incoming intent, and the message id starts at -1. The selected fields are taken from the stored
 * list without defaults, and variable values come from the LastReceivedUpdate that the subclass
 * supplies.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.R;
import com.fenvolia.common8.LastReceivedUpdate;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IntentTaskerConditionPlugin extends IntentTaskerPlugin {
    private Bundle passThroughData;
    private int messageId = -1;

    /**
     * isEvent is abstract and is called here during construction, before subclass field
     * initialisers run, so implementations must not rely on subclass fields.
     */
    public IntentTaskerConditionPlugin(Context context) {
        super(context);
        addNotRestoreSettingsExtra();
    }

    public IntentTaskerConditionPlugin(Intent intent) {
        super(intent);
        addNotRestoreSettingsExtra();
    }

    public IntentTaskerConditionPlugin(Context context, Intent intent) {
        super(context, intent);
        addNotRestoreSettingsExtra();
    }

    public IntentTaskerConditionPlugin(Context context, String prefKeyWithIntentUri) {
        super(context, prefKeyWithIntentUri);
        addNotRestoreSettingsExtra();
    }

    public void addNotRestoreSettingsExtra() {
        if (isEvent()) {
            putExtra("net.dinglisch.android.tasker.EXTRA_NSR_DEPRECATED", true);
        }
    }


    /**
     * When the gate blocks, isConditionSatisfied is not called and the result is false.
     */
    public boolean isConditionSatisfiedBase() {
        boolean conditionSatisifed;
        if (isAlpha() && !isLicensedAlpha()) {
            notifyAlphaNotSubscribed();
            conditionSatisifed = false;
        } else {
            conditionSatisifed = isConditionSatisfied();
        }
        return conditionSatisifed;
    }

    public abstract boolean isConditionSatisfied();

    @Override
    protected void initFromIntent(Intent intent) {
        super.initFromIntent(intent);
        // This captures the pass-through bundle, if any, from the intent being initialised so that
        // getPassThroughData can return it.
        passThroughData = TaskerPlugin.Event.retrievePassThroughData(intent);
    }

    /**
     * This returns true when the original intent carries a pass-through message id other than -1.
     */
    public boolean wasRequested() {
        return TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent) != -1;
    }

    public boolean onCalledByBroadcastReceiverQuery(Intent originalIntent) {
        return false;
    }

    /**
     * Unlike the other constructors, this one does not call addNotRestoreSettingsExtra.
     */
    public IntentTaskerConditionPlugin(Context context, Intent intent, boolean isRegularIntent) {
        super(context, intent, isRegularIntent);
    }

    protected boolean isTaskerEvent() {
        return false;
    }

    /**
     * The update is taken from the LastReceivedUpdate wrapper, which adds its own variables under
     * the plugin's prefix. Properties of type IntentTaskerPropertiesWithUpdate then receive the
     * same update.
     */
    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> extraValues) {
        super.fillLocalVarsAndValues(extraValues);
        LastReceivedUpdate lastReceivedUpdate = getLastReceivedUpdate();
        if (lastReceivedUpdate == null) return;
        Object update = getUpdateFromLastReceivedUpdate();
        lastReceivedUpdate.addVariables(extraValues, getVarNamePrefix(), update);
        IntentTaskerProperties properties = getProperties();
        if (properties != null && IntentTaskerPropertiesWithUpdate.class.isAssignableFrom(properties.getClass())) {
            ((IntentTaskerPropertiesWithUpdate) properties).fillLocalVarsAndValues(extraValues, update);
        }
    }

    protected LastReceivedUpdate getLastReceivedUpdate() {
        return null;
    }

    @Override
    public ArrayList<String> getFieldsToGet() {
        // No fallback to defaults, unlike the action plugin. This is empty when nothing is stored.
        return getTaskerValueArrayList(R.string.config_FieldsToGet);
    }

    @Override
    public void setFieldsToGet(ArrayList<String> taskerVariables) {
        setTaskerValue(R.string.config_FieldsToGet, taskerVariables);
    }

    private ArrayList<TaskerVariableClass> taskerVariables;

    /**
     * This is cached on first use, like the action plugin's version, so later changes to the last
     * update are not picked up.
     */
    @Override
    public ArrayList<TaskerVariableClass> getTaskerVariables() {
        if (taskerVariables == null)
            taskerVariables = BroadcastReceiverQuery.getTaskerVariableClasses(context, getVarNamePrefix(), getLastReceivedUpdate(), true);
        return taskerVariables;
    }

    public Object getUpdateFromLastReceivedUpdate() {
        LastReceivedUpdate lastUpdate = getLastReceivedUpdate();
        if (lastUpdate == null) return null;
        return lastUpdate.getUpdate();

    }

    /**
     * The stored field list is read again for every variable checked. The result keeps the order
     * of getTaskerVariables.
     */
    @Override
    public ArrayList<TaskerVariableClass> getSelectedTaskerVariables() {
        ArrayList<TaskerVariableClass> variablesSelected = new ArrayList<>();
        for (TaskerVariableClass taskerVariable : getTaskerVariables()) {
            if (getFieldsToGet().contains(taskerVariable.getName()))
                variablesSelected.add(taskerVariable);
        }
        return variablesSelected;
    }

    @Override
    public String getFieldsToGetEntry() {
        StringBuilder builder = new StringBuilder();
        // Labels are joined with ", ".
        for (TaskerVariableClass variable : getSelectedTaskerVariables()) {
            if (builder.length() > 0) builder.append(", ");
            builder.append(variable.getLabel());
        }
        return builder.toString();
    }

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
     * Unlike the action plugin, the FieldsToGet key is always registered here.
     */
    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        addSetKey(R.string.config_FieldsToGet);
    }

    public Bundle getPassThroughData() {
        return passThroughData;
    }

    public void setPassThroughData(Bundle passThroughData) {
        this.passThroughData = passThroughData;
    }

    public boolean isMultiSelectOptionMatch(int key, String toMatch) {
        return isMultiSelectOptionMatch(getTaskerValueArrayList(key), toMatch);
    }

    /**
     * A null toMatch counts as a match, and null options never match. For example, options
     * ["a","b"] with "b" gives true.
     */
    public boolean isMultiSelectOptionMatch(ArrayList<String> options, String toMatch) {
        if (toMatch == null)
            return true;
        return options == null ? false : options.contains(toMatch);
    }

    protected abstract boolean isEvent();

    /**
     * Stays -1 (no pass-through id) until setMessageId is called.
     */
    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }
}
