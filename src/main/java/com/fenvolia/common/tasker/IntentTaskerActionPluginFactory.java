package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;

import java.net.URISyntaxException;

/**
 * Factory for the action plugins handed to BroadcastReceiverFire and the long-running service or
 * activity. Besides Tasker intents it reads back plugins stored with IntentTaskerPlugin.storeUri.
 */
public abstract class IntentTaskerActionPluginFactory extends IntentTaskerPluginFactory<IntentTaskerActionPlugin> {

    public IntentTaskerActionPluginFactory(Context context) {
        super(context);
    }

    /**
     * Builds the plugin from a regular intent, one whose keys are top-level extras as written by
     * toRegularIntent. The type id must also be in the BUNDLE extra, where isOfType reads it.
     */
    public abstract IntentTaskerActionPlugin getFromRegularIntent(Intent intent);

    /**
     * Reads the intent URI stored under prefKey. toUri keeps the type id as a top-level extra
     * only, so it is copied into the BUNDLE extra before the type checks. Returns null when
     * nothing is stored, the URI doesn't parse or the type is unknown.
     */
    public IntentTaskerActionPlugin getFromPref(String prefKey) {
        String uri = Preferences.getScreenPreference(context, prefKey);
        if (uri == null)
            return null;
        Intent intent;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return null;
        }
        String typeKey = context.getString(R.string.config_tasker_plugin_type_id);
        IntentTaskerPlugin.setTaskerValue(intent, typeKey, intent.getStringExtra(typeKey));
        return getFromRegularIntent(intent);
    }
}
