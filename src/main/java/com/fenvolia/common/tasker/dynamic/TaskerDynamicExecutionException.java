package com.fenvolia.common.tasker.dynamic;

/**
 * Used to indicate any error that occurs in the execution of your logic for any {@link TaskerDynamicInput} and getting output values
 * The message passed to the constructor is the error message sent to Tasker as a result
 */
public class TaskerDynamicExecutionException extends RuntimeException {
    /**
     * Unchecked, so execute can throw it without declaring it.
     */
    public TaskerDynamicExecutionException(String detailMessage) {
        super(detailMessage);
    }
}
