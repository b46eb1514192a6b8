/*
 * Prefixes every message with the fixed tag and forwards it to an optional ILogger. When no logger
 * is given, as with GslbManager's defaults, all logging is silently dropped.
 */
package com.meizu.gslb2;

class GslbLogProxy {

    private static final String tag = "GslbCore";
    private ILogger mDelegate;

    public GslbLogProxy(ILogger logger) {
        mDelegate = logger;
    }

    public void d(String message) {
        if (mDelegate != null) {
            mDelegate.d(tag, message);
        }
    }

    public void i(String message) {
        if (mDelegate != null) {
            mDelegate.i(tag, message);
        }
    }

    public void w(String message) {
        if (mDelegate != null) {
            mDelegate.w(tag, message);
        }
    }

    public void e(String message) {
        if (mDelegate != null) {
            mDelegate.e(tag, message);
        }
    }

    public void e(String message, Throwable throwable) {
        if (mDelegate != null) {
            mDelegate.e(tag, message, throwable);
        }
    }

}
