/*
 * Holds one message exchanged with another watch app: the app, the direction, and the message's
 * tuples flattened into parallel string arrays of keys, values and types. The constructor reads a
 * PebbleDictionary once into three lists and then copies them to arrays. The Tasker-annotated
 * getters expose those arrays as multi-value variables, and toString prints them line by line. The
 * lists keep the constructor's contents even if the array setters later replace the arrays.
 */
package com.fenvolia.autopebble.otherapp;

import com.getpebble.android.kit.util.PebbleDictionary;
import com.getpebble.android.kit.util.PebbleTuple;
import com.fenvolia.common.tasker.TaskerVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class OtherAppCommand  {

    private OtherApp otherApp;

    public ArrayList<String> getKeysList() {
        return keysList;
    }

    /**
     * Filled only by the constructor; index i in keysList, valuesList and typesList describes the
     * same tuple.
     */
    ArrayList<String> keysList = new ArrayList<String>();

    public ArrayList<String> getValuesList() {
        return valuesList;
    }

    ArrayList<String> valuesList = new ArrayList<String>();

    public ArrayList<String> getTypesList() {
        return typesList;
    }

    ArrayList<String> typesList = new ArrayList<String>();

    public OtherApp getOtherApp() {
        return otherApp;
    }

    public void setOtherApp(OtherApp otherApp) {
        this.otherApp = otherApp;
    }

    public OtherAppCommand(OtherApp otherApp, OtherAppCommandDirection direction, PebbleDictionary data) {
        this.otherApp = otherApp;
        this.direction = direction;
        // A null dictionary yields empty arrays rather than null, so getKeys still returns an
        // array.
        if (data != null) {
            Iterator<PebbleTuple> iterator = data.iterator();
            while (iterator != null && iterator.hasNext()) {
                PebbleTuple pebbleTuple = iterator.next();
                if (pebbleTuple != null) {
                    Object value = pebbleTuple.value;
                    // Tuples that are null or carry a null value are skipped entirely, so all
                    // three lists stay the same length.
                    if (value != null) {
                        // Integer keys are stored as decimal text; key 3 becomes "3".
                        keysList.add(Integer.toString(pebbleTuple.key));
                        valuesList.add(pebbleTuple.value.toString());
                        // TupleType is package-private in PebbleKit: its getName() is name() in lower case.
                        typesList.add(String.valueOf((Object) pebbleTuple.type).toLowerCase(Locale.US));
                    }
                }
            }

        }
        // The arrays are snapshots of the lists, taken after the loop so they hold every kept
        // tuple.
        keys = keysList.toArray(new String[keysList.size()]);
        values = valuesList.toArray(new String[valuesList.size()]);
        types = typesList.toArray(new String[typesList.size()]);

    }

    @TaskerVariable(Label = "Other App UUID", Name = "uuid")
    public String getAppUuid() {
        return otherApp != null ? otherApp.getId() : null;
    }

    @TaskerVariable(Label = "Other App Name", Name = "name")
    public String getAppName() {
        return otherApp != null ? otherApp.getName() : null;
    }

    @TaskerVariable(Label = "Other App Command keys", Multiple = true)
    public String[] getKeys() {
        return keys;
    }

    /**
     * Anyone replacing one array should replace all three with equal lengths, since toString
     * indexes values and types by the length of keys.
     */
    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    @TaskerVariable(Label = "Other App Command Values", Multiple = true)
    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    @TaskerVariable(Label = "Other App Command Types", Multiple = true)
    public String[] getTypes() {
        return types;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    private String[] keys;
    private String[] values;
    private String[] types;
    private OtherAppCommandDirection direction;

    public OtherAppCommandDirection getDirection() {
        return direction;
    }

    @TaskerVariable(Label = "Command Direction", Name = "direction")
    public String getDirectionString() {
        return direction.toString();
    }

    public void setDirection(OtherAppCommandDirection direction) {
        this.direction = direction;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(String.format("\nApp: %s,\nDirection: %s\n", getAppName(), getDirectionString()));
        // Walks the parallel arrays by position; with keys {"1","2"} it prints two Key/Value/Type
        // lines under the header.
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = values[i];
            String type = types[i];
            builder.append(String.format("Key: %s; Value: %s; Type: %s\n", key, value, type));
        }
        return builder.toString();
    }

    public static enum OtherAppCommandDirection {
        WatchToPhone,
        PhoneToWatch
    }
}
