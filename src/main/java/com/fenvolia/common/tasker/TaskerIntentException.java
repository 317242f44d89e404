package com.fenvolia.common.tasker;

/**
 * Thrown when an intent from Tasker can't be turned into a plugin.
 */
public class TaskerIntentException extends RuntimeException {

    public TaskerIntentException(String message) {
        super(message);
    }
}
