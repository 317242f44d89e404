/*
 * Creates the stored record for each received other-app command; whether the record writes logs
 * follows the log-other-apps screen preference at the moment of creation.
 */
package com.fenvolia.autopebble.util;

import android.content.Context;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.common.Preferences;
import com.fenvolia.common8.LastReceivedUpdateFactory;

public class LastReceiveOtherAppCommandFactory extends LastReceivedUpdateFactory<OtherAppCommand, LastReceivedOtherAppCommand> {

    @Override
    public LastReceivedOtherAppCommand instantiateLastUpdate(Context context, OtherAppCommand update) {
        return new LastReceivedOtherAppCommand(context, update, Preferences.getScreenPreferenceBoolean(context, R.string.config_log_other_apps));
    }
}
