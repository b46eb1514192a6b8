/*
 * Holds a context weakly and runs a subclass's start step with it. Once that context has been
 * garbage-collected, performStart throws IllegalStateException and nothing starts.
 */
package com.lanrera.android.pay;

import android.content.Context;

import java.lang.ref.WeakReference;

public abstract class TransferActivityStarter {

    private WeakReference<Context> mContext;

    public TransferActivityStarter(Context context){
        mContext = new WeakReference<>(context);
    }

    public final void performStart() throws IllegalStateException {
        Context context = mContext.get();
        if(context == null){
            throw new IllegalStateException("context == null");
        }
        start(context);
    }

    protected abstract void start(Context context);

}
