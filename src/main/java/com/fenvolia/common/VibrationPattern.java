package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.log.ActivityLogTabs;

/**
 * Vibration pattern written by the user as durations in milliseconds separated by commas,
 * alternating on and off, e.g. "200,100,400". Spaces around the numbers are allowed.
 */
public class VibrationPattern {
    private String pattern;

    /**
     * pattern may be null (no vibration set).
     */
    public VibrationPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * False for a missing or blank pattern, and for one with anything but whole numbers, such as a
     * Tasker variable that was not replaced ("%vib"); the latter is also logged.
     */
    public boolean isValid(Context context) {
        if (pattern == null || pattern.trim().length() == 0)
            return false;
        if (getPattern() == null) {
            ActivityLogTabs.insertLog(context, "Invalid vibration pattern: " + pattern);
            return false;
        }
        return true;
    }

    /**
     * The pattern as sent to the watch: the numbers joined by "," without spaces, e.g. " 200, 100"
     * gives "200,100". Null when the pattern is not valid.
     */
    public String getPattern() {
        if (pattern == null)
            return null;
        StringBuilder result = new StringBuilder();
        for (String part : pattern.split(",", -1)) {
            String duration = part.trim();
            if (!duration.matches("[0-9]+"))
                return null;
            if (result.length() > 0)
                result.append(",");
            result.append(duration);
        }
        return result.toString();
    }
}
