// Stand-in for com.thread.Threadable: a named task whose work is doFire.
package com.thread;

public abstract class Threadable implements Runnable {
    private final String mName;

    public Threadable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    protected abstract void doFire();

    @Override
    public final void run() {
        try {
            doFire();
        } catch (Throwable th) {
            android.util.Log.e("Threadable", "task(" + mName + ") failed", th);
        }
    }
}
