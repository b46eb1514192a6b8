/*
 * A log sink with one method per level from debug to error, plus an error form that also takes a
 * throwable.
 */
package com.meizu.gslb2;

/**
 * Where the GSLB component writes its log, given by the app through GslbManager.Builder.logger.
 */
public interface ILogger {
    void d(String tag, String message);

    void i(String tag, String message);

    void w(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
