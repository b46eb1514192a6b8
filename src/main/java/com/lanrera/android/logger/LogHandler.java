/*
 * Receives log records and a switch that controls whether they are emitted.
 */
package com.lanrera.android.logger;

public interface LogHandler {
	void onLog(int level, String tag, String msg, Throwable tr);

	void setLoggable(boolean loggable);
}
