// Stand-in for com.common.logger's fan-out appender (com.common.logger.log.MultipleAppender).
package com.common.logger.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultipleAppender implements Appender {
    private final List<Appender> mAppenders = new CopyOnWriteArrayList<>();

    public void addAppender(Appender appender) {
        mAppenders.add(appender);
    }

    @Override
    public void writeLogMessage(int level, String tag, String msg) {
        for (Appender appender : mAppenders) {
            appender.writeLogMessage(level, tag, msg);
        }
    }
}
