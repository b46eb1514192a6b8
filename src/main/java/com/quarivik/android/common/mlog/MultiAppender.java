/*
 * Fans each call out to every appender in its list, in the order they were added, so one
 * LogCollector can feed several sinks such as logcat and a file. An exception from one appender
 * stops the loop, and the appenders after it miss that call. The same appender can be added twice
 * and then receives every message twice.
 */
package com.quarivik.android.common.mlog;

import java.util.Vector;

public class MultiAppender implements Appender {

	private Vector<Appender> mAppenderList = new Vector<Appender>();

	@Override
	public void setLogLevel(int l) {
		Appender tmp;
		for (int i = 0; i < mAppenderList.size(); i++) {
			tmp = mAppenderList.elementAt(i);
			tmp.setLogLevel(l);
		}
	}

	@Override
	public void close() {
		Appender tmp;
		for (int i = 0; i < mAppenderList.size(); i++) {
			tmp = mAppenderList.elementAt(i);
			tmp.close();
		}
		// Appenders are closed before being removed; after this, messages go nowhere until new
		// appenders are added.
		mAppenderList.clear();
	}

	@Override
	public void writeLogMessage(String tag, String level, String msg, Throwable th) {
		Appender tmp;
		for (int i = 0; i < mAppenderList.size(); i++) {
			tmp = mAppenderList.elementAt(i);
			tmp.writeLogMessage(tag, level, msg, th);
		}
	}

	@Override
	public void writeLogMessage(String tag, String level, String msg) {
		Appender tmp;
		for (int i = 0; i < mAppenderList.size(); i++) {
			tmp = mAppenderList.elementAt(i);
			tmp.writeLogMessage(tag, level, msg);
		}
	}

	public void addAppender(Appender al) {
		mAppenderList.addElement(al);
	}

	public boolean removeAppender(Appender al) {
		// Removes only the first occurrence and reports whether one was found.
		return mAppenderList.removeElement(al);
	}

	public void removeAllAppenders() {
		mAppenderList.removeAllElements();
	}

	public int getAppenderCount() {
		return mAppenderList.size();
	}
}
