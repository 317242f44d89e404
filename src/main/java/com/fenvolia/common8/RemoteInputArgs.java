package com.fenvolia.common8;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.os.Bundle;

/**
 * What is needed to answer a notification action that takes text input: its remote inputs, the
 * extras the results are added to and the action's pending intent.
 */
public class RemoteInputArgs {
    public RemoteInput[] remoteInputs;
    public Bundle extras;
    public PendingIntent contentIntent;

    public RemoteInputArgs(RemoteInput[] remoteInputs, Bundle extras, PendingIntent contentIntent) {
        this.remoteInputs = remoteInputs;
        this.extras = extras;
        this.contentIntent = contentIntent;
    }
}
