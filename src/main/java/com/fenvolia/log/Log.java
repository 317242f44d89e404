/*
 * Holds one log entry as three strings with plain getters and setters. LogDB.getLogs fills all
 * three from a row, LogControl shows the date and the message, and LogGroups groups entries by
 * category compared with equals.
 */
package com.fenvolia.log;

import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * One log row as stored by LogDB and shown by LogControl.
 */
public class Log extends ArrayListAdapterItem<Logs, Log, LogControl> {
    private String date;
    private String message;
    private String category;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
