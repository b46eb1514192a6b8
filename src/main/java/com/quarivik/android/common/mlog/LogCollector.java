/*
 * Filters messages by a numeric level and forwards the rest to one Appender, prefixing each with
 * the process and thread ids. Lower numbers are more severe, and a message passes when its level
 * is at or below the configured one, which starts at DEBUG, so TRACE is dropped by default. The
 * appender receives the level as a name, and gets the numeric level again whenever the appender or
 * the level is changed. Exceptions from the appender are caught and reported to the Android error
 * log instead of reaching the caller.
 */
package com.quarivik.android.common.mlog;

import android.util.Log;

public class LogCollector {
	public static final int ERROR = 0;
	public static final int WARN = 1;
	public static final int INFO = 2;
	public static final int DEBUG = 3;
	public static final int TRACE = 4;

	private Appender appender = null;
	private int level = DEBUG;

	/**
	 * Returns this so setAppender and setLogLevel can be chained.
	 */
	public synchronized LogCollector setAppender(Appender appender) {
		this.appender = appender;

		if (this.appender != null) {
			this.appender.setLogLevel(this.level);
		}

		return this;
	}

	public Appender getAppender() {
		return this.appender;
	}

	public synchronized LogCollector setLogLevel(int l) {
		this.level = l;

		if (this.appender != null) {
			this.appender.setLogLevel(this.level);
		}

		return this;
	}

	public int getLogLevel() {
		return this.level;
	}

	/**
	 * Overloads taking an Object use its runtime class name as the tag, so obj must be non-null.
	 */
	public void error(Object obj, String msg) {
		writeLogMessage(obj.getClass().getName(), ERROR, msg);
	}

	public void error(String tag, String msg) {
		writeLogMessage(tag, ERROR, msg);
	}

	public void error(Object obj, String msg, Throwable th) {
		writeLogMessage(obj.getClass().getName(), ERROR, msg, th);
	}

	public void error(String tag, String msg, Throwable th) {
		writeLogMessage(tag, ERROR, msg, th);
	}

	public void warn(Object obj, String msg) {
		writeLogMessage(obj.getClass().getName(), WARN, msg);
	}

	public void warn(String tag, String msg) {
		writeLogMessage(tag, WARN, msg);
	}

	public void info(Object obj, String msg) {
		writeLogMessage(obj.getClass().getName(), INFO, msg);
	}

	public void info(String tag, String msg) {
		writeLogMessage(tag, INFO, msg);
	}

	public void debug(String tag, String msg) {
		writeLogMessage(tag, DEBUG, msg);
	}

	public void debug(Object obj, String msg) {
		writeLogMessage(obj.getClass().getName(), DEBUG, msg);
	}

	public void trace(Object obj, String msg) {
		writeLogMessage(obj.getClass().getName(), TRACE, msg);
	}

	public void trace(String tag, String msg) {
		writeLogMessage(tag, TRACE, msg);
	}

	private void writeLogMessage(String tag, int lvl, String msg) {
		// With the level set to INFO (2), a DEBUG message (3) is dropped here while WARN (1) and
		// ERROR (0) pass.
		if (lvl > this.level) {
			return;
		}

		try {
			if (appender != null) {
				// A message "hello" from pid 1234 on thread 5678 becomes "[1234 5678] hello".
				String logMsg = "[" + android.os.Process.myPid() + " " + android.os.Process.myTid() + "] " + msg;
				appender.writeLogMessage(tag, stringOf(lvl), logMsg);
			}
		} catch (Throwable th) {
			// The Throwable is created in this method, so frame 1 is the public method that called
			// it, giving a tag such as "com.quarivik.android.common.mlog.LogCollector$error".
			Log.e(getCaller(new Throwable()), "[" + tag + "][" + lvl + "][" + msg + "] log failed(" + th.getClass().getSimpleName() + "): " + th.getMessage());
		}
	}

	private void writeLogMessage(String tag, int lvl, String msg, Throwable th) {
		if (lvl > this.level) {
			return;
		}

		try {
			if (appender != null) {
				String logMsg = "[" + android.os.Process.myPid() + " " + android.os.Process.myTid() + "] " + msg;
				appender.writeLogMessage(tag, stringOf(lvl), logMsg, th);
			}
		} catch (Throwable ee) {
			Log.e(getCaller(new Throwable()), "[" + tag + "][" + lvl + "][" + msg + "] log failed(" + ee.getClass().getSimpleName() + "): " + ee.getMessage());
		}
	}

	private String getCaller(Throwable th) {
		StackTraceElement[] stackTraceElements = th.getStackTrace();
		if (stackTraceElements != null && stackTraceElements.length > 1)
			return stackTraceElements[1].getClassName() + "$" + stackTraceElements[1].getMethodName();
		return "Unknown Caller";
	}

	/**
	 * Numbers outside 0 to 4, which setLogLevel does not reject, map to "UNKNOWN".
	 */
	private String stringOf(int lvl) {
		switch (lvl) {
		case ERROR:
			return "ERROR";
		case WARN:
			return "WARN";
		case INFO:
			return "INFO";
		case DEBUG:
			return "DEBUG";
		case TRACE:
			return "TRACE";
		default:
			break;
		}

		return "UNKNOWN";
	}
}
