/*
 * Subclasses put their work in implement(); run() is final, so every task gets the same
 * catch-and-log wrapper.
 */
package com.obmevel.android.common.async;

/**
 * A named Runnable: the name tells tasks apart in logs, and a failure in implement() is logged
 * instead of ending the thread that runs it.
 */
public abstract class Implementable implements Runnable {
    private final String mName;

    public Implementable(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    protected abstract void implement();

    @Override
    public final void run() {
        try {
            implement();
        } catch (Throwable th) {
            // This goes through LOG, so while logging is disabled a failure is dropped without a
            // trace.
            com.obmevel.android.common.log.LOG.e("Implementable", "task(" + mName + ") failed: " + th, th);
        }
    }
}
