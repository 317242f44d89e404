/*
 * Represents one watch app other than AutoPebble as a list item with a name, an id that falls back
 * to the name, and an enabled flag. The Tasker-annotated getters expose the id, name and enabled
 * state as text variables.
 */
package com.fenvolia.autopebble.otherapp;

import android.content.Context;

import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common.tasker.TaskerVariable;

public class OtherApp extends ArrayListAdapterItem<OtherApps,OtherApp,OtherAppControl> {
    public OtherApp(Context context) {
    }

    @Override
    @TaskerVariable(Label = "Other App Id", Name ="otherappid")
    public String getId() {
        // A missing id is filled from the name and passed to setId; with a null id and name
        // "Music", the call returns "Music".
        String id = this.id;
        if (id == null) {
            id = getName();
            setId(id);
        }
        return id;
    }

    public OtherApp withName(String name)
    {
        setName(name);
        return this;
    }

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    @TaskerVariable(Label = "Other App Enabled", Name = "otherappenabled")
    public String isEnabledString() {
        return Boolean.toString(isEnabled());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @TaskerVariable(Label = "Other App Name", Name = "otherappname")
    @Override
    public String getName() {
        return super.getName();
    }


}
