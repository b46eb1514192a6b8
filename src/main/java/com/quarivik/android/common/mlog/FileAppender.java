/*
 * Writes log lines to a file on a background thread and rotates the file into numbered backups
 * when it grows too large. Each caller's writeLogMessage formats a timestamped line, puts it on a
 * bounded queue and notifies the queue's monitor. The one thread started by the constructor waits
 * on that monitor, drains lines into batches and appends each batch to the file, rolling files
 * once the size limit is reached. close sets the shared done flag, empties the queue and wakes the
 * thread so it exits; writes after that are ignored.
 */
package com.quarivik.android.common.mlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FileAppender implements Appender {
	/**
	 * When 256 lines are waiting, put in writeLogMessage blocks the caller until the writer thread
	 * takes some.
	 */
	private static final int MAX_QUEUE_SIZE = 256;

	private final String mLocalFileUrl;
	private final String mLocalFilePath;
	private final String mFilename;
	private final String mFileSuffix;

	/**
	 * Default limit of 1 MiB; setMaxFileSize only accepts values above 1024.
	 */
	private long mMaxFileSize = 1024 * 1024L;
	private int mMaxRollCount = 5;

	private final BlockingQueue<String> mLogQueue;
	private boolean mDone = false;

	public FileAppender(String localFileUrl) {
		if (empty(localFileUrl)) {
			throw new IllegalArgumentException("empty local file url");
		}

		mLocalFileUrl = localFileUrl;
		File file = new File(mLocalFileUrl);
		mLocalFilePath = new File(mLocalFileUrl).getParent();
		String filename = file.getName();

		// Splits at the last dot: "app.log" gives name "app" and suffix ".log", while "app" has no
		// dot and gives an empty suffix, so backups become "app.1" and so on.
		int i = filename.lastIndexOf(".");

		if (i >= 0 && i < filename.length()) {
			mFilename = filename.substring(0, i);
			mFileSuffix = filename.substring(i);
		} else {
			mFilename = filename;
			mFileSuffix = "";
		}

		mLogQueue = new ArrayBlockingQueue<String>(MAX_QUEUE_SIZE, true);

		// The thread starts as soon as the object is built and is the only reader of the queue and
		// the only writer of the file.
		Thread loggerThread = new Thread("file.logger.thread") {
			@Override
			public void run() {
				println("[" + getName() + "] logger thread start ...");
				dumpLogMsgs(this);
				println("[" + getName() + "] logger thread done ...");
			}
		};

		loggerThread.start();
	}

	public void setMaxFileSize(int maxFileSize) {
		if (maxFileSize > 1024) {
			println("[" + maxFileSize + "] set max file size ...");
			mMaxFileSize = maxFileSize;
		} else {
			println("[" + maxFileSize + "] max file size must larger than 1024 ...");
		}
	}
	
	public void setMaxRollCount(int maxRollCount) {
		if (maxRollCount > 0) {
			println("[" + maxRollCount + "] set max roll count ...");
			mMaxRollCount = maxRollCount;
		} else {
			println("[" + maxRollCount + "] roll count must larger than 0 ...");
		}
	}
	
	public void setLogLevel(int l) {
		println("[" + l + "] set log level ...");
	}

	/**
	 * Lines still queued are discarded rather than written, and notifyAll wakes a writer blocked
	 * in wait so it sees mDone and leaves its loop.
	 */
	public void close() {
		mDone = true;
		mLogQueue.clear();
		synchronized (mLogQueue) {
			mLogQueue.notifyAll();
		}
	}

	public void writeLogMessage(String tag, String level, String msg, Throwable th) {
		// The stack trace is folded into the message text, so it goes through the same queue as
		// one entry.
		writeLogMessage(tag, level, msg + "\n" + StackTracePrinter.getStackTrace(th));
	}

	public void writeLogMessage(String tag, String level, String msg) {
		if (mDone)
			return;

		try {
			String logMsg = buildLogMsg(tag, level, msg);
			mLogQueue.put(logMsg);
			// Wakes the writer thread if it is waiting in nextLogMsgs for the queue to fill.
			synchronized (mLogQueue) {
				mLogQueue.notifyAll();
			}
		} catch (Exception e) {
			println("[" + tag + "][" + level + "][" + msg + "] put log failed: " + e);
		}
	}

	private String buildLogMsg(String tag, String level, String msg) {
		// Produces "<timestamp> <level> <tag> <msg>\r\n"; a null tag or msg is written as "null".
		return new StringBuilder(128).append(nowTimeAsText()).append(" ").append(getLevel(level)).append(" ")
				.append(tag == null ? "null" : tag).append(" ").append(msg != null ? msg : "null").append("\r\n").toString();
	}

	/**
	 * INFO and WARN get a trailing space so they are five characters wide like ERROR, DEBUG and
	 * TRACE; a null level becomes "NA ".
	 */
	private String getLevel(String level) {
		if (level != null) {
			if ("INFO".equals(level))
				return "INFO ";
			else if ("WARN".equals(level)) {
				return "WARN ";
			} else {
				return level;
			}
		}

		return "NA ";
	}

	/**
	 * Any Throwable from a write ends this loop, and with it the only writer thread, so later
	 * lines are queued but never written.
	 */
	private void dumpLogMsgs(Thread loggerThread) {
		try {
			while (!mDone) {
				String msgs = nextLogMsgs(loggerThread);
				if (!empty(msgs)) {
					writeLogMsgs(loggerThread, msgs);
				}
			}
		} catch (Throwable e) {
			println("[" + loggerThread.getName() + "] dump log msgs failed", e);
		}
	}

	/**
	 * Waits at most once when the queue is empty, then drains without waiting; after a wake-up
	 * with nothing queued it returns an empty string, which dumpLogMsgs skips.
	 */
	private String nextLogMsgs(Thread loggerThread) {
		StringBuilder logMsgs = new StringBuilder(256);

		String logMsg = mLogQueue.poll();
		if (logMsg == null) {
			try {
				synchronized (mLogQueue) {
					// The queue and the flag are checked again under the lock, so a notify sent
					// after the empty poll is not missed.
					if (mLogQueue.isEmpty() && !mDone) {
						mLogQueue.wait();
					}
				}
			} catch (InterruptedException e) {
				println("[" + loggerThread.getName() + "] poll failed: " + e);
			}
		} else {
			logMsgs.append(logMsg);
		}

		while (!mDone) {
			logMsg = mLogQueue.poll();
			if (logMsg == null)
				break;

			logMsgs.append(logMsg);

			// The check follows the append, so a batch can run past 2048 characters by up to one
			// line.
			if (logMsgs.length() > 2048)
				break;
		}

		return logMsgs.toString();
	}

	/**
	 * The file is opened in append mode and closed again for every batch, so nothing stays open
	 * between batches.
	 */
	private void writeLogMsgs(Thread loggerThread, String logMsgs) {
		FileOutputStream fos = null;

		try {
			fos = openLogFile();
			if (fos != null) {
				fos.write(logMsgs.getBytes("UTF-8"));
				fos.flush();
			}
		} catch (Exception e) {
			println("[" + loggerThread.getName() + "][" + mLocalFileUrl + "] write log failed: " + e);
		} finally {
			closeLogFile(fos);
		}

		File file = new File(mLocalFileUrl);
		// Size is checked after writing, so the live file can exceed mMaxFileSize by one batch
		// before it is rolled.
		if (file.length() >= mMaxFileSize) {
			println("[" + loggerThread.getName() + "] file(" + file.length() + ") beyond maxFileSize(" + mMaxFileSize + "), will roll log files");
			rollLogFiles();
		}
	}

	private FileOutputStream openLogFile() {
		try {
			File file = new File(mLocalFileUrl);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			if (file.exists()) {
				return new FileOutputStream(file, true);
			} else {
				println("[" + mLocalFileUrl + "] create file failed ...");
			}
		} catch (IOException e) {
			println("[" + mLocalFileUrl + "] open file failed: " + e);
		}

		return null;
	}

	/**
	 * With mMaxRollCount 5: app.4.log is deleted, then app.3 to app.4, app.2 to app.3, app.1 to
	 * app.2 and app.log to app.1.log, and the next batch creates a new app.log. With a count of 1
	 * the deleted file is index 0, the live file itself.
	 */
	private void rollLogFiles() {
		if (mMaxRollCount > 0) {
			deleteFile(getLocalFileUrl(mMaxRollCount - 1));

			if (mMaxRollCount > 1) {
				for (int i = mMaxRollCount - 2; i >= 0; i--) {
					renameFile(getLocalFileUrl(i), getLocalFileUrl(i + 1));
				}
			}
		}
	}

	private void closeLogFile(FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.close();
			} catch (Exception e) {
				println("[" + mLocalFileUrl + "] close file failed: " + e);
			}
		}
	}

	private void deleteFile(String localFileUrl) {
		File file = new File(localFileUrl);
		if (file.exists()) {
			println("[" + localFileUrl + "] delete file");
			file.delete();
		}
	}

	private void renameFile(String sourceLocalFileUrl, String destLocalFileUrl) {
		File sourceFile = new File(sourceLocalFileUrl);
		if (sourceFile.exists()) {
			println("file(" + sourceLocalFileUrl + ") rename to file(" + destLocalFileUrl + ")");
			sourceFile.renameTo(new File(destLocalFileUrl));
		}
	}

	/**
	 * Index 0 is the live file; for path "/logs/app.log", index 2 gives "/logs/app.2.log".
	 */
	private String getLocalFileUrl(int index) {
		String postfix = "";
		if (index > 0)
			postfix = ("." + index);

		if (mLocalFilePath.endsWith(File.separator))
			return mLocalFilePath + mFilename + postfix + mFileSuffix;

		return mLocalFilePath + File.separator + mFilename + postfix + mFileSuffix;
	}

	private boolean empty(String text) {
		return text == null || text.length() <= 0;
	}

	/**
	 * Runs on each logging thread through buildLogMsg; a new formatter per call means no formatter
	 * is shared between threads, and any failure yields an empty timestamp.
	 */
	private String nowTimeAsText() {
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Goes to standard output rather than through an appender, so the appender's own diagnostics
	 * never re-enter its queue.
	 */
	private void println(String msg) {
		System.out.println("[FileAppender] " + msg);
	}

	private void println(String msg, Throwable th) {
		System.out.println("[FileAppender] " + msg + "\n" + StackTracePrinter.getStackTrace(th));
	}
}
