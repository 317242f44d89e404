package com.fenvolia.common;

import android.text.format.Time;

/**
 * Time left from now until a target time ("to go"); negative when the target is already past.
 * "Now" is taken when the object is created.
 */
public class TimeToNow {
    private Timespan timespan;

    public TimeToNow(Time target) {
        timespan = new Timespan(System.currentTimeMillis(), target.toMillis(false));
    }

    public Timespan getTimespan() {
        return timespan;
    }
}
