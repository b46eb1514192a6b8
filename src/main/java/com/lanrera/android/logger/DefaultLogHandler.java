/*
 * Writes each record to logcat under one fixed tag, with the caller's tag and any stack trace
 * folded into the message.
 */
package com.lanrera.android.logger;

import android.util.Log;

public class DefaultLogHandler implements LogHandler {
	private boolean loggable;

	/**
	 * A record is written when setLoggable(true) was called or the system allows the fixed tag at
	 * this level; the caller's tag is never checked.
	 */
	private boolean isLoggable(String tag, int level){
		return loggable || Log.isLoggable(tag, level);

	}

	@Override
	public void onLog(int level, String tag, String msg, Throwable tr) {

		if (!isLoggable("zxLog", level)) {
			return;
		}

		if (msg == null) {
			msg = "";
		}

		if (tr != null) {
			msg = msg + '\n' + Log.getStackTraceString(tr);
		}

		msg = tag + ": " + msg;

		Log.println(level, "zxLog", msg);
	}

	@Override
	public void setLoggable(boolean loggable){
		this.loggable = loggable;
	}
}
