/*
 * A Future whose value a subclass pushes in through onSuccess or onError and callers pull out
 * through get, with the object's monitor as the meeting point. get waits on the monitor, and each
 * callback sets state and calls notifyAll to wake it. Cancellation isn't supported, so isDone
 * turns true only once a result or an error arrives.
 */
package com.lanrera.android.pay;

import com.lanrera.android.logger.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AbsCallbackFuture<V> implements Future<V> {

    private static final String TAG = "AbsCallbackFuture";
    private Exception mException;
    private boolean mResultReceived = false;
    private V mResult;

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Cancel not implemented
        return false;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // Can't occur, because with no timeout doGet waits until a result or error exists, so
            // it never throws TimeoutException.
            throw new AssertionError(e);
        }
    }

    @Override
    public final V get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // The timeout is converted to milliseconds, so 2 SECONDS becomes 2000. Zero or less means
        // no wait at all.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final synchronized boolean isDone() {
        return mResultReceived || mException != null || isCancelled();
    }

    private synchronized V doGet(Long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        // An error wins over a result: it is checked first, and neither callback clears what the
        // other set.
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        if (mResultReceived) {
            return mResult;
        }
        if (timeoutMs == null) {
            // wait(0) waits with no time limit; after a spurious wakeup the loop waits again
            // until a result or error has been delivered.
            while (!mResultReceived && mException == null) {
                wait(0);
            }
        }else if (timeoutMs > 0) {
            // A single timed wait. If the monitor wakes before any callback, or the time runs out,
            // the checks below throw TimeoutException.
            wait(timeoutMs);
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        if (!mResultReceived) {
            throw new TimeoutException();
        }
        return mResult;
    }

    protected final synchronized void onSuccess(V v) {
        Logger.d(TAG, "onSuccess() called with: v = [" + v + "]");
        mResultReceived = true;
        mResult = v;
        notifyAll();
    }

    protected final synchronized void onError(Exception exception) {
        Logger.d(TAG, "onError() called with: exception = [" + exception + "]");
        mException = exception;
        notifyAll();
    }
}
