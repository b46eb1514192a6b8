/*
 * Sends each log line to the Android system log, picking the logcat priority from the level
 * string; setLogLevel does nothing, so filtering happens only in the caller.
 */
package com.quarivik.android.common.mlog;

import android.util.Log;

public class AndroidLogAppender implements Appender {

	public void setLogLevel(int l) {
	}

	public void writeLogMessage(String tag, String level, String msg, Throwable th) {
		if (level.equals("ERROR")) {
			Log.e(tag, msg, th);
		} else if (level.equals("INFO")) {
			Log.i(tag, msg, th);
		} else if (level.equals("DEBUG")) {
			Log.d(tag, msg, th);
		} else if (level.equals("WARN")) {
			Log.w(tag, msg, th);
		} else {
            Log.v(tag, msg, th);
		}
	}

	public void writeLogMessage(String tag, String level, String msg) {
		
		if (level.equals("ERROR")) {
			Log.e(tag, msg);
		} else if (level.equals("INFO")) {
			Log.i(tag, msg);
		} else if (level.equals("DEBUG")) {
			Log.d(tag, msg);
		} else if (level.equals("WARN")) {
			Log.w(tag, msg);
		} else {
			Log.v(tag, msg);
		}
	}

	public void close() {

	}
}
