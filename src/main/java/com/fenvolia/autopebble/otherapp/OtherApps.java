/*
 * Keeps the list of known other watch apps and offers helpers around it. It can turn the list into
 * single-choice dialog entries, register a newly seen app by UUID, and read whether such apps
 * should be created automatically.
 */
package com.fenvolia.autopebble.otherapp;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.activity.ActivityOtherApps;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntries;
import com.fenvolia.common.dialogs.DialogSingleChoiceEntry;
import com.fenvolia.common8.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

public class OtherApps extends ArrayList<OtherApp> {
    public OtherApps(List<OtherApp> apps) {
        this.addAll(apps);
    }
    public OtherApps() {
    }

    private static final long serialVersionUID = 6486065849420620924L;


    public DialogSingleChoiceEntries toDialogChoices() {
        DialogSingleChoiceEntries out = new DialogSingleChoiceEntries();
        for (OtherApp app : this) {
            // Each entry is built from the app's id and name, in list order; an app without an id
            // contributes its name as the id through getId.
            out.add(new DialogSingleChoiceEntry(app.getId(), app.getName()));
        }
        return out;
    }

    public static OtherApp createOtherAppWithNotification(Context context, String uuidString) {
        OtherApp otherApp = new OtherApp(context);
        // The id is set before insert so the stored row carries the UUID. The placeholder name
        // "Unknown <uuid>" can be renamed later from the app-list screen that the notification
        // opens.
        otherApp.setId(uuidString);
        otherApp.setName("Unknown " + uuidString);
        OtherAppDB.getHelper(context).insert(otherApp);
        new NotificationInfo(context)
                .setTitle("Created new App in AutoPebble")
                .setText("Check the 'Manage Other Pebble Apps' option in AutoPebble. You can rename the app there if you know its name.")
                .setTicker("New AutoPebble App Created with UUID " + uuidString)
                .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
                .setAction(new Intent(context, ActivityOtherApps.class))
                .setDismissOnTouch(true)
                .notifyAutomaticType();
        UtilAchievements.unlockAchievement(context, R.string.achievement_app_detect);
        return otherApp;
    }

    public static boolean shouldAutoCreateApps(Context context) {
        // Reads the boolean screen preference keyed by config_auto_create_other_apps.
        return Preferences.getScreenPreferenceBoolean(context, R.string.config_auto_create_other_apps);
    }
}
