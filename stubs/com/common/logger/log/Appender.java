// Stand-in for com.common.logger's appender type (com.common.logger.log.Appender): where log lines go.
package com.common.logger.log;

public interface Appender {
    /** level: Log.VERBOSE .. Log.ERROR. */
    void writeLogMessage(int level, String tag, String msg);
}
