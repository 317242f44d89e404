package com.fenvolia.common;

import com.fenvolia.common.action.Action;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Turns a CallbackCallable into a blocking call: the get methods start it and wait for its
 * result. They must not run on the thread the result is delivered on (usually the UI thread).
 */
public class CallbackTask<TArgs extends CallbackCallableArgs, TProgress, TResult, TCallable extends CallbackCallable<TArgs, TProgress, TResult>> {
    /**
     * Default wait: one minute, enough for a user to answer a dialog.
     */
    public static final int DEFAULT_TIMEOUT = 60000;

    private final TCallable callable;
    private final int timeout;

    public CallbackTask(TCallable callable) {
        this(callable, DEFAULT_TIMEOUT);
    }

    public CallbackTask(TCallable callable, int timeout) {
        this.callable = callable;
        this.timeout = timeout;
    }

    public TResult getWithExceptions() throws ExecutionException, TimeoutException {
        return callable.call(timeout);
    }

    /**
     * Same as getWithExceptions, but returns null on any failure or timeout.
     */
    public TResult getNoExceptions() {
        try {
            return getWithExceptions();
        } catch (ExecutionException e) {
            return null;
        } catch (TimeoutException e) {
            return null;
        }
    }

    /**
     * Task whose work is an Action: the action gets a CallbackCaller and calls setResult on it
     * when the result is known.
     */
    public static class CallbackFuncTask extends CallbackTask<CallbackFuncTask.CallbackFuncArgs, Void, Object, CallbackFuncTask.CallbackFuncCallable> {

        public CallbackFuncTask(Action<CallbackCaller> action, int timeout) {
            super(new CallbackFuncCallable(new CallbackFuncArgs(action)), timeout);
        }

        public static class CallbackFuncArgs extends CallbackCallableArgs {
            public Action<CallbackCaller> action;

            public CallbackFuncArgs(Action<CallbackCaller> action) {
                this.action = action;
            }
        }

        public static class CallbackFuncCallable extends CallbackCallable<CallbackFuncArgs, Void, Object> {

            public CallbackFuncCallable(CallbackFuncArgs args) {
                super(args);
            }

            @Override
            protected boolean doOnStart(CallbackFuncArgs args) {
                args.action.run(new CallbackCaller(this));
                return true;
            }
        }

        /**
         * Handed to the action; setResult may be called from any thread, the first call wins.
         */
        public static class CallbackCaller {
            private final CallbackFuncCallable callable;

            CallbackCaller(CallbackFuncCallable callable) {
                this.callable = callable;
            }

            public void setResult(Object result) {
                callable.setResult(result);
            }
        }
    }
}
