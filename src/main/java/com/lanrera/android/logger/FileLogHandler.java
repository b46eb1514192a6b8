/*
 * Buffers log records and appends them to a daily text file in a logs directory, doing all of this
 * on one background HandlerThread. onLog only wraps the record and posts it. On the thread,
 * records gather in a cache that is flushed when an error-level record arrives, when the cache
 * reaches mMaxCacheSize entries, when its oldest entry is mMaxCacheTime old, or by a WriteTask
 * posted when the cache gets its first entry. zip posts a ZipTask to the same thread and blocks
 * until it has packed the directory into a sibling .zip file.
 */
package com.lanrera.android.logger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileLogHandler implements LogHandler {
	/**
	 * 20 MiB, the default total size of the newest log files that pureIfNeeded keeps.
	 */
	private static final long MAX_LOG_SIZE = 20 * 1024 * 1024;

	private static final String TAG = "FileLogHandler";

	private Context mContext;
	/**
	 * Bound to the HandlerThread started in the constructor; cache updates, flushes, delayed
	 * WriteTasks and zipping all run on it in posting order.
	 */
	private Handler mHandler;
	private File mLogDir;

	private long mMaxLogSize = MAX_LOG_SIZE;
	/**
	 * Created on the first record and replaced by a new list at every flush, so the flushed list
	 * belongs only to the writer.
	 */
	private LinkedList<LogInfo> mCacheLogInfo;
	private int mMaxCacheSize = 10;
	/**
	 * 10 seconds: the age limit for the oldest cached record, and also the delay of each
	 * WriteTask.
	 */
	private long mMaxCacheTime = 10 * 1000;
	private WriteTask mWriteTask;
	private SimpleDateFormat mDateFormat;
	/**
	 * Captured once at the first flush, which runs on the HandlerThread, so mTid is that thread's
	 * id and not the caller's.
	 */
	private int mPid, mTid;
	private String mPackageName;

	public FileLogHandler(Context context) {
		mContext = context;

		HandlerThread handlerThread = new HandlerThread(TAG);
		// The looper exists only after start, so start must come before getLooper.
		handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper());
	}

	private static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}

		try {
			closeable.close();
		} catch (IOException e) {
			//ignore
		}
	}

	/**
	 * A delayed flush. cancel and run share one lock, so a task that an earlier flush has already
	 * cancelled returns without writing.
	 */
	private class WriteTask implements Runnable {
		private final Object lock = new Object();
		private boolean cancelled;

		void cancel() {
			synchronized (lock) {
				cancelled = true;
			}
		}

		@Override
		public void run() {
			synchronized (lock) {
				if (cancelled) {
					return;
				}

				// write(false) flushes only when a limit is reached; by the time this delayed task
				// runs, the first cached record has been waiting about mMaxCacheTime.
				write(false);
			}
		}
	}

	@Override
	public void onLog(int level, String tag, String msg, Throwable tr) {
		// The record is built on the caller's thread; everything after the post runs on the
		// handler thread, so callers never wait on file I/O.
		final LogInfo logInfo = new LogInfo(level, tag, msg, tr);

		mHandler.post(
			new Runnable() {
				@Override
				public void run() {
					onLog(logInfo);
				}
			}
		);
	}

	private synchronized void onLog(LogInfo logInfo) {
		if (mCacheLogInfo == null) {
			mCacheLogInfo = new LinkedList<>();
		}
		mCacheLogInfo.add(logInfo);

		// Error level and above flush at once, together with everything cached before them.
		write(logInfo.level >= Log.ERROR);
	}

	private synchronized void write(boolean immediately){

		int size = mCacheLogInfo.size();

		if (size == 0) {
			return;
		}

		List<LogInfo> logList = null;

		// With the defaults, the 10th cached record flushes the whole cache, and so does any
		// record arriving 10 s or more after the oldest cached one; for example, records made at 0
		// s and 11 s are written together when the second arrives.
		if (immediately || size >= mMaxCacheSize || System.currentTimeMillis() - mCacheLogInfo.get(0).time >= mMaxCacheTime) {
			logList = mCacheLogInfo;
			mCacheLogInfo = new LinkedList<>();
			if (mWriteTask != null) {
				// Cancelling keeps the pending delayed task from flushing the fresh cache early;
				// only the latest task is referenced.
				mWriteTask.cancel();
			}
		} else if (size == 1) {
			mWriteTask = new WriteTask();
			mHandler.postDelayed(mWriteTask, mMaxCacheTime);
		}

		// logList stays null when no limit was hit, and write(List) then returns at once.
		write(logList);
	}

	private synchronized void write(List<LogInfo> logList) {
		if (logList == null) {
			return;
		}

		if (mDateFormat == null) {
			mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
		}

		if (mPid == 0) {
			mPid = Process.myPid();
		}

		if (mTid == 0) {
			mTid = Process.myTid();
		}

		if (mPackageName == null) {
			mPackageName = mContext.getPackageName();
		}

		// If external storage gives no directory, this batch is dropped; it has already been taken
		// out of the cache.
		if (mLogDir == null) {
			File externalFilesDir = mContext.getExternalFilesDir(null);
			if (externalFilesDir == null) {
				Log.e(TAG, "externalFilesDir == null");
				return;
			}
			// The trim runs only here, when the directory is first resolved; a directory given
			// through setLogDir skips it.
			mLogDir = new File(externalFilesDir, "logs");
			pureIfNeeded();
		}

		if (!mLogDir.exists() && !mLogDir.mkdirs()) {
			return;
		}

		// One file per day, named by the current date in yyyyMMdd form with .txt added; opening in
		// append mode keeps earlier batches from the same day.
		String filename = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".txt";
		File file = new File(mLogDir, filename);

		FileOutputStream fos = null;
		PrintWriter pw = null;
		try {
			fos = new FileOutputStream(file, true);
			pw = new PrintWriter(fos);
			for (LogInfo logInfo : logList) {
				String time = mDateFormat.format(new Date(logInfo.time));
				String level = logInfo.getLevelName();
				String tag = logInfo.tag;
				String msg = logInfo.msg;

				// Each line reads "time pid-tid/package level/tag: msg", followed by the stack
				// trace when the record has one.
				pw.write(String.format(Locale.CHINA, "%s %s-%s/%s %s/%s: %s%n", time, mPid, mTid, mPackageName, level, tag, msg));
				if (logInfo.tr != null) {
					logInfo.tr.printStackTrace(pw);
				}
			}
			pw.flush();
		} catch (Exception e) {
			Log.e(TAG, "write: ", e);
		} finally {
			close(fos);
			close(pw);
		}
	}

	/**
	 * Sorts files newest first by modification time and keeps a running total; the file that
	 * pushes the total past mMaxLogSize, and every older one after it, is deleted. For example,
	 * with a 20 MiB limit and files of 8, 8, 8 and 1 MiB, newest first, the totals are 8, 16, 24
	 * and 25, so the third and fourth files are deleted.
	 */
	private void pureIfNeeded() {
		if (mLogDir == null || !mLogDir.exists()) {
			return;
		}

		final File[] files = mLogDir.listFiles(
			new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			}
		);

		if (files == null) {
			return;
		}

		final List<File> fileList = Arrays.asList(files);
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				Long l1 = o1.lastModified();
				Long l2 = o2.lastModified();
				return l2.compareTo(l1);
			}
		});

		long count = 0;
		for (File file : fileList) {
			count += file.length();
			if (count > mMaxLogSize) {
				file.delete();
			}
		}
	}

	/**
	 * A one-shot Future that run fills in on the handler thread; get blocks on the task's monitor
	 * until setResult or setError calls notifyAll. It cannot be cancelled.
	 */
	class ZipTask implements Runnable, Future<File> {

		private boolean done = false;
		private File zipFile;
		private Exception error;

		/**
		 * A null remaining means waiting with no limit; a positive value waits once for that many
		 * milliseconds, and zero or a negative value does not wait at all. An error takes
		 * precedence over a result.
		 */
		private synchronized File waitForResult(Long remaining) throws InterruptedException, ExecutionException, TimeoutException {
			if (error != null) {
				throw new ExecutionException(error);
			}

			if (done) {
				return zipFile;
			}

			if (remaining == null) {
				while (!done && error == null) {
					// The loop waits again after any wakeup that did not come with a result or an
					// error.
					wait(0L);
				}
			} else if (remaining > 0) {
				wait(remaining);
			}

			if (error != null) {
				throw new ExecutionException(error);
			} else if (done) {
				return zipFile;
			} else {
				throw new TimeoutException();
			}
		}

		private synchronized void setResult(File zipFile) {
			done = true;
			this.zipFile = zipFile;
			this.notifyAll();
		}

		private synchronized void setError(Exception error) {
			this.error = error;
			this.notifyAll();
		}

		@Override
		public boolean cancel(boolean b) {
			return false;
		}

		@Override
		public final boolean isCancelled() {
			return false;
		}

		@Override
		public final synchronized boolean isDone() {
			return done || error != null || isCancelled();
		}

		@Override
		public File get() throws InterruptedException, ExecutionException {
			try {
				return waitForResult(null);
			} catch (TimeoutException e) {
				// With no time limit, waitForResult cannot reach its TimeoutException branch.
				throw new AssertionError(e);
			}
		}

		@Override
		public File get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
			return waitForResult(TimeUnit.MILLISECONDS.convert(timeout, unit));
		}

		@Override
		public void run() {

			// If no log was ever written and no directory set, run reports an error instead of a
			// result, so get() throws rather than waiting.
			if (mLogDir == null) {
				Log.e(TAG, "mLogDir == null");
				setError(new IOException("mLogDir == null"));
				return;
			}

			if (!mLogDir.exists() && !mLogDir.mkdirs()) {
				setError(new IOException("cannot create " + mLogDir));
				return;
			}

			// Old files are trimmed before packing, so files past the size limit are not archived.
			pureIfNeeded();

			try {
				// zipDirectory returns null when the directory cannot be listed, so get can return
				// null.
				setResult(zipDirectory(mLogDir));
			} catch (Exception e) {
				setError(e);
			}
		}

		private File zipDirectory(File dirToZip) throws IOException {
			FileOutputStream fos = null;
			ZipOutputStream zos = null;

			final File[] files = dirToZip.listFiles(
				new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.isFile();
					}
				}
			);

			if (files == null) {
				return null;
			}

			try {
				// The archive sits beside the directory, for example logs.zip next to logs, and
				// replaces any earlier archive.
				File zip = new File(dirToZip.getParentFile(), dirToZip.getName() + ".zip");

				if (zip.exists()) {
					zip.delete();
				}

				zip.createNewFile();

				fos = new FileOutputStream(zip);
				zos = new ZipOutputStream(fos);

				for (File file : files) {
					ZipEntry entry = new ZipEntry(file.getName());
					entry.setSize(file.length());
					zos.putNextEntry(entry);

					addFileToZip(zos, file);
				}

				return zip;
			} finally {
				// Closing the ZipOutputStream also closes the FileOutputStream under it.
				close(zos);
			}
		}

		private void addFileToZip(ZipOutputStream zos, File file) throws IOException {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				byte[] data = new byte[4096];
				int count;
				while ((count = fis.read(data)) != -1) {
					zos.write(data, 0, count);
				}
				zos.flush();
			} finally {
				close(fis);
			}
		}
	}

	/**
	 * Blocks the caller until the handler thread has run the task, along with any work posted
	 * before it. Records still held in the cache are not flushed first. Called on the handler
	 * thread itself, this would never return.
	 */
	public File zip() throws InterruptedException, ExecutionException {
		ZipTask zipTask = new ZipTask();
		mHandler.post(zipTask);
		return zipTask.get();
	}

	/**
	 * File output ignores this flag; every record is written.
	 */
	@Override
	public void setLoggable(boolean loggable) {
		//ignore
	}

	/**
	 * 设置日志文件大小的最大值
	 *
	 * @param size
	 */
	public void setMaxLogSize(long size) {
		// Takes effect at the next trim, which runs when the directory is first resolved and
		// before each zip.
		mMaxLogSize = size;
	}

	/**
	 * 设置日志文件的存储目录
	 *
	 * @param dir 日志文件的存储目录
	 */
	public synchronized void setLogDir(File dir) {
		// A directory set before the first flush is used as given and skips the first trim.
		this.mLogDir = dir;
	}

	public void setMaxCacheSize(int maxCacheSize) {
		// Checked on every cached record; a value of 1 or less flushes on every record.
		mMaxCacheSize = maxCacheSize;
	}

	public void setMaxCacheTime(long maxCacheTime) {
		// Also becomes the delay of each WriteTask scheduled after the change.
		mMaxCacheTime = maxCacheTime;
	}
}
