/*
 * Renders a throwable's full stack trace, causes included, into one string through an in-memory
 * writer.
 */
package com.quarivik.android.common.mlog;

import java.io.PrintWriter;
import java.io.StringWriter;

class StackTracePrinter {

    static String getStackTrace(Throwable th) {
        StringWriter writer = new StringWriter();
        th.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
