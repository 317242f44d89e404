package com.fenvolia.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Work that is started by doOnStart and finishes later, on any thread, through setResult.
 * CallbackTask starts it and waits for the result. TProgress is not used.
 */
public abstract class CallbackCallable<TArgs extends CallbackCallableArgs, TProgress, TResult> {
    private final TArgs args;
    private final CountDownLatch done = new CountDownLatch(1);
    private TResult result;
    private boolean hasResult;

    public CallbackCallable(TArgs args) {
        this.args = args;
    }

    /**
     * Starts the work on the calling thread. Returns true when it started and setResult will be
     * called later; false makes the waiting task fail.
     */
    protected abstract boolean doOnStart(TArgs args);

    /**
     * Hands over the result and wakes the waiting task. Only the first call counts.
     */
    protected void setResult(TResult result) {
        synchronized (this) {
            if (hasResult)
                return;
            this.result = result;
            hasResult = true;
        }
        done.countDown();
    }

    /**
     * Runs doOnStart, then waits up to timeoutMs for setResult. A false start, an exception or an
     * interrupted wait give ExecutionException; no result in time gives TimeoutException.
     */
    TResult call(int timeoutMs) throws ExecutionException, TimeoutException {
        boolean started;
        try {
            started = doOnStart(args);
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
        if (!started)
            throw new ExecutionException(new IllegalStateException("Could not start " + getClass().getName()));
        try {
            if (!done.await(timeoutMs, TimeUnit.MILLISECONDS))
                throw new TimeoutException("No result after " + timeoutMs + " ms");
        } catch (InterruptedException e) {
            throw new ExecutionException(e);
        }
        synchronized (this) {
            return result;
        }
    }
}
