/*
 * Blocks the calling thread until a callback delivers a result or an exception. handle starts the
 * external step only when no round is running, then waits on this object's monitor. onSuccess,
 * onError or onCancel end the round and wake every waiter.
 */
package com.lanrera.android.auth;

import com.lanrera.android.logger.Logger;

/**
 * 执行时会阻塞当前线程，当获得回调时再唤醒回调。
 * 一般应用于当需要阻塞当前线程，异步等待某些操作结果的情况。比如显示权限申请对话框，当点击同意或拒绝时可以作为结果返回。
 *
 * @param <E> 可能导致的异常
 * @param <R> 返回结果
 */
public final class BlockHandler<E extends Exception, R> {

    private static final String TAG = "BlockHandler";

    private volatile boolean mHandling = false;
    private volatile R mResult;
    private volatile E mException;

    public final synchronized R handle(TransferActivityStarter starter)
            throws IllegalStateException, E, InterruptedException {
        // A caller arriving while a round is running skips the start and waits for that same
        // outcome, since wait releases the monitor.
        if (!mHandling) {
            //重置以便接收新结果。
            mResult = null;
            mException = null;
            starter.performStart();
            mHandling = true;
        }
        Logger.d(TAG, "handle: wait start...");
        // The loop re-checks the flag, so a spurious wakeup keeps waiting.
        while (mHandling) {
            //等待新结果
            this.wait();
        }
        Logger.d(TAG, "handle: wait end");
        if (mException != null) {
            throw mException;
        }
        return mResult;
    }

    /**
     * 相当于异常不一定是调用onError（）方法产生。所有的非成功都应该以异常代替，而不是调用onCancel。
     */
    public final synchronized void onCancel(E exception) {
        mHandling = false;
        // An earlier success or error stays in place; the cancel exception is kept only if nothing
        // came before it.
        if (mResult == null && mException == null) {
            //当没有其他异常或结果时，设置该异常为结果。以便区分正常结果。
            mException = exception;
        }
        this.notifyAll();
    }

    public final synchronized void onError(E exception) {
        mHandling = false;
        mResult = null;
        mException = exception;
        this.notifyAll();
    }

    public final synchronized void onSuccess(R r) {
        mHandling = false;
        mResult = r;
        mException = null;
        this.notifyAll();
    }
}
