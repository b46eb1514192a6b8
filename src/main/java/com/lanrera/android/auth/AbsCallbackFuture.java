package com.lanrera.android.auth;

import com.lanrera.android.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Future which implements logic to support blocking until success/failure callback.
 */
public abstract class AbsCallbackFuture<V> implements Future<V> {

    private static final String TAG = "AbsCallbackFuture";
    private boolean mResultReceived = false;
    private Exception mException;
    private V mResult;


    /**
     * A stored exception wins over a result. A null timeout waits indefinitely, while zero or a
     * negative timeout checks once without waiting.
     */
    private synchronized V doGet(Long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (mException != null) {
            throw new ExecutionException(mException);
        }

        if (mResultReceived) {
            return mResult;
        }

        // The untimed wait loops until a callback arrives. The timed wait is a single wait, so a
        // spurious wakeup there shows up as a TimeoutException.
        if (timeoutMs == null) {
            while (!mResultReceived && mException == null) {
                wait(0);
            }
        } else if (timeoutMs > 0) {
            wait(timeoutMs);
        }

        if (mException != null) {
            throw new ExecutionException(mException);
        }
        // Reaching this with no result and no exception means the wait ran out, or timeoutMs was
        // at most zero.
        if (!mResultReceived) {
            throw new TimeoutException();
        }
        return mResult;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation currently not supported
        return false;
    }

    /**
     * @throws ExecutionException if exception occurs during future execution.
     */
    @Override
    public final V get()
            throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // An untimed wait only returns once a callback has arrived, so a timeout here would be
            // a broken invariant.
            throw new AssertionError(e);
        }
    }

    /**
     * @throws ExecutionException if exception occurs during future execution.
     */
    @Override
    public final V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Converting to milliseconds truncates. For example, 500 microseconds becomes 0, which
        // checks once without waiting.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    @Override
    public final boolean isCancelled() {
        // Cancellation currently not supported
        return false;
    }

    @Override
    public final synchronized boolean isDone() {
        return mResultReceived || (mException != null) || isCancelled();
    }

    protected final synchronized void onSuccess(V result) {
        Logger.d(TAG, "onSuccess() called with: v = [" + result + "]");
        // Both callbacks can fire. If onError also runs, get() throws even though a result was
        // set.
        mResultReceived = true;
        mResult = result;
        notifyAll();
    }

    protected final synchronized void onError(Exception exception) {
        Logger.d(TAG, "onError() called with: exception = [" + exception + "]");
        mException = exception;
        notifyAll();
    }

}
