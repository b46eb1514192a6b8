/*
 * Installs one shared handler as the default for uncaught exceptions and keeps whichever default
 * it replaced. setCrashHanler must run before any crash, because the handler reads the stored
 * context to log the package name. Each crash is then passed on to the kept handler.
 */
package com.alvonix.weather;

import android.content.Context;

import com.obmevel.android.common.log.LOG;

/**
 * Logs a crash of any thread, then hands it to the handler that was there before (crash reporting,
 * then the system).
 */
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppExceptionHandler";
    private static final AppExceptionHandler INSTANCE = new AppExceptionHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static AppExceptionHandler getInstance() {
        return INSTANCE;
    }

    public void setCrashHanler(Context context) {
        mContext = context.getApplicationContext();
        // This guard stops a second call from storing this handler as its own predecessor, which
        // would pass each crash back to itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LOG.e(TAG, "crash in " + thread.getName() + " of " + mContext.getPackageName() + ": " + e, e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
