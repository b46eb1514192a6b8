/*
 * Contract for a log sink: the level arrives as a name string, and close ends the sink.
 */
package com.quarivik.android.common.mlog;

public interface Appender {
	public void setLogLevel(int l);
	public void writeLogMessage(String tag, String level, String msg, Throwable th);
	public void writeLogMessage(String tag, String level, String msg);
	public void close();
}
