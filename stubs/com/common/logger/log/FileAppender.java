// Stand-in for com.common.logger's file appender (com.common.logger.log.FileAppender): lines appended to <dir>/<name>.log, the file started over past its size limit.
package com.common.logger.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileAppender implements Appender {
    private final File mFile;
    private boolean mOverwrite;
    private long mMaxFileSize = 1024 * 1024;

    public FileAppender(String dir, String name) {
        mFile = new File(dir, name + ".log");
    }

    /** true: the file is started over on the first line of this run. */
    public void setLogContentType(boolean overwrite) {
        mOverwrite = overwrite;
    }

    public void setMaxFileSize(long maxFileSize) {
        mMaxFileSize = maxFileSize;
    }

    @Override
    public synchronized void writeLogMessage(int level, String tag, String msg) {
        boolean append = !mOverwrite && mFile.length() < mMaxFileSize;
        mOverwrite = false;
        try (FileWriter writer = new FileWriter(mFile, append)) {
            writer.write(System.currentTimeMillis() + " " + level + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            // the log file can't be written: the line is dropped
        }
    }
}
