// Stand-in for com.common.logger's logcat appender (com.common.logger.log.AndroidLogAppender).
package com.common.logger.log;

public class AndroidLogAppender implements Appender {
    private final String mTag;
    private int mLevel = Log.VERBOSE;

    public AndroidLogAppender(String tag) {
        mTag = tag;
    }

    public void setLogLevel(int level) {
        mLevel = level;
    }

    @Override
    public void writeLogMessage(int level, String tag, String msg) {
        if (level >= mLevel) {
            android.util.Log.println(android.util.Log.VERBOSE + level, mTag, "[" + tag + "] " + msg);
        }
    }
}
