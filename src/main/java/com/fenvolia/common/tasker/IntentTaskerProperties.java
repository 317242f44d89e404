/*
 * Serves as the base for property helpers attached to a Tasker plugin. Each helper method forwards
 * key registration, blurb text and stored value access to the plugin held here. Subclasses declare
 * their keys in addKeysToList and describe themselves in appendToStringBlurb. String resources are
 * resolved through the context given at construction.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import java.util.ArrayList;

public abstract class IntentTaskerProperties {
    /**
     * Every delegating method dereferences this field, so it must be non-null before any of them
     * is called. It can be swapped through setTaskerIntent.
     */
    private IntentTaskerPlugin taskerIntent;
    protected Context context;

    public IntentTaskerProperties(IntentTaskerPlugin taskerIntent, Context context) {
        setTaskerIntent(taskerIntent);
        this.context = context;
    }

    public IntentTaskerPlugin getTaskerIntent() {
        return taskerIntent;
    }

    public void setTaskerIntent(IntentTaskerPlugin taskerIntent) {
        this.taskerIntent = taskerIntent;
    }

    /**
     * These are subclass hooks that list the helper's keys and append its description.
     */
    protected abstract void addKeysToList();

    protected abstract void appendToStringBlurb(StringBuilder blurb);

    /**
     * This uses the helper's own context, which may differ from the plugin's.
     */
    protected String getString(int resId) {
        return context.getString(resId);
    }

    public void appendIfNotNull(StringBuilder blurb, String description, String value) {
        getTaskerIntent().appendIfNotNull(blurb, description, value);
    }

    public void appendIfNotNull(StringBuilder blurb, String description, String value, boolean addQuotes) {
        getTaskerIntent().appendIfNotNull(blurb, description, value, addQuotes);
    }

    public void appendIfNotNull(StringBuilder blurb, String description, String value, String append, boolean sufix) {
        getTaskerIntent().appendIfNotNull(blurb, description, value, append, sufix);
    }

    public void appendIfNotNull(StringBuilder blurb, String description, String value, String nullString) {
        getTaskerIntent().appendIfNotNull(blurb, description, value, nullString);
    }

    public void appendIfNotNull(StringBuilder blurb, final String description, boolean value, boolean displayBothValues) {
        getTaskerIntent().appendIfNotNull(blurb, description, value, displayBothValues);
    }

    public void appendIfNotNull(StringBuilder blurb, final String description, boolean value) {
        getTaskerIntent().appendIfNotNull(blurb, description, value);
    }

    public void addBooleanKey(int key) {
        getTaskerIntent().addBooleanKey(key);
    }

    public void addStringKey(int key) {
        getTaskerIntent().addStringKey(key);
    }

    public void addSetKey(int key) {
        getTaskerIntent().addSetKey(key);
    }

    public void addIntKey(int key) {
        getTaskerIntent().addIntKey(key);
    }

    public boolean getTaskerValue(int key, boolean def) {
        return getTaskerIntent().getTaskerValue(key, def);
    }

    public void setTaskerValue(int key, boolean value) {
        getTaskerIntent().setTaskerValue(key, value);
    }

    public String getTaskerValue(int key) {
        return getTaskerIntent().getTaskerValue(key);
    }
    public void setTaskerValue(int key, String value) {
        getTaskerIntent().setTaskerValue(key, value);
    }

    public String getEntryFromListValue(int arrayKeyValuesId, int arrayKeyEntriesId, String value) {
        return getTaskerIntent().getEntryFromListValue(arrayKeyValuesId, arrayKeyEntriesId, value);
    }

    /**
     * This goes through the plugin's override, so action plugins fall back to their defaults while
     * condition plugins return only stored fields.
     */
    public ArrayList<String> getFieldsToGet() {
        return getTaskerIntent().getFieldsToGet();
    }

    public void addStringKey(String key) {
        getTaskerIntent().addStringKey(key);
    }

    public void addBooleanKey(String key) {
        getTaskerIntent().addBooleanKey(key);
    }

    public void addSetKey(String key) {
        getTaskerIntent().addSetKey(key);
    }

    public void addIntKey(String key) {
        getTaskerIntent().addIntKey(key);
    }
}
