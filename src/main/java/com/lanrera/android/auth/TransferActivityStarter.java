/*
 * Holds a context weakly and hands it to the subclass's start when performStart is called; once
 * that context has been collected, performStart throws IllegalStateException instead.
 */
package com.lanrera.android.auth;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class TransferActivityStarter {

    private WeakReference<Context> mContext;

    public TransferActivityStarter(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    protected abstract void start(Context context);

    public final void performStart() throws IllegalStateException {
        Context context = mContext.get();
        if (context == null) {
            throw new IllegalStateException("context == null");
        }
        start(context);
    }
}
