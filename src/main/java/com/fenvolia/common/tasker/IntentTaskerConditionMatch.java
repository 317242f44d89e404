package com.fenvolia.common.tasker;

import android.content.Intent;
import android.os.Bundle;

/**
 * Extra pass-through data sent with a REQUEST_QUERY. Tasker hands it back in the QUERY_CONDITION
 * intent, where IntentTaskerConditionPlugin.getPassThroughData returns it.
 */
public class IntentTaskerConditionMatch {
    private Bundle passThroughData;

    public IntentTaskerConditionMatch(Bundle passThroughData) {
        this.passThroughData = passThroughData;
    }

    /**
     * A null bundle adds nothing.
     */
    public void applyToIntent(Intent requestQueryIntent) {
        if (passThroughData != null)
            TaskerPlugin.Event.addPassThroughData(requestQueryIntent, passThroughData);
    }
}
