package com.fenvolia.common;

import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Blocking wait for a result that an action delivers later through its CallbackCaller.
 */
public class AsyncActionTask {

    /**
     * Runs the action on the calling thread, then waits up to timeoutMs for caller.setResult.
     * An exception from the action gives ExecutionException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getWithExceptionsStatic(int timeoutMs, Action<CallbackTask.CallbackFuncTask.CallbackCaller> action) throws ExecutionException, TimeoutException {
        return (T) new CallbackTask.CallbackFuncTask(action, timeoutMs).getWithExceptions();
    }

    /**
     * Same as getWithExceptionsStatic, but returns null on failure or timeout.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getNoExceptionsStatic(int timeoutMs, Action<CallbackTask.CallbackFuncTask.CallbackCaller> action) {
        return (T) new CallbackTask.CallbackFuncTask(action, timeoutMs).getNoExceptions();
    }
}
