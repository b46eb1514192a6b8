/*
 * Installs itself as the process-wide uncaught exception handler and chains to the handler that
 * was installed before it. On a crash it starts a new thread that trims old logs and appends the
 * stack trace to a daily file under the external crash folder. If enabled in its preferences, that
 * thread also dumps the heap when an OutOfMemoryError is in the cause chain, then hands the crash
 * to the previous handler. Until init runs, the enable and disable methods do nothing and the
 * query reports false.
 */
package com.lanrera.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;

import com.lanrera.android.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并进行保存错误log
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * 最大的存储路径的目录大小，单位字节，超过删除
     */
    private final static long MAX_CRASH_DIR_SIZE = 2097152L; // 2M
    private final static String KEY_DUMP_HPROF_DATA = "dump_hprof_data";

    private static SharedPreferences sPreferences;

    private Context mContext;

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        this.mContext = context;
        this.mDefaultHandler = defaultHandler;
    }

    /**
     * 禁用导出Hprof数据
     */
    public static void disableDumpHprofData() {
        if (sPreferences == null) {
            return;
        }
        sPreferences.edit().putBoolean(KEY_DUMP_HPROF_DATA, false).apply();
    }

    /**
     * Returns false when external storage is unavailable, the oom folder cannot be created, or an
     * IOException occurs; the caller ignores the result. IOUtil.clear runs on the folder before
     * each dump, and the file is named by time to the second in yyyyMMdd-HHmmss form.
     */
    private boolean dumpHprofData() {
        boolean isSuccess;
        try {
            File dir = mContext.getExternalFilesDir(null);
            if (dir == null) {
                Logger.e(TAG, "externalFilesDir == null");
                return false;
            }
            File hprofDir = new File(dir, "oom");
            if (!hprofDir.exists() && !hprofDir.mkdirs()) {
                return false;
            }
            IOUtil.clear(hprofDir);

            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
            String fileName = df.format(new Date()) + ".hprof";
            File hprofFile = new File(hprofDir, fileName);
            hprofFile.createNewFile();
            Debug.dumpHprofData(hprofFile.getAbsolutePath());
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    private void dumpHprofDataIfNeeded(Throwable throwable) {
        if (!isDumpHprofDataEnable()) {
            return;
        }

        // Walks the cause chain, so an OutOfMemoryError wrapped in another exception still
        // triggers exactly one dump. The flag defaults to false, so nothing is dumped until
        // enableDumpHprofData runs.
        Throwable cause = throwable;
        while (cause != null) {
            if (cause instanceof OutOfMemoryError) {
                dumpHprofData();
                break;
            }
            cause = cause.getCause();
        }
    }

    /**
     * 启用导出Hprof数据
     */
    public static void enableDumpHprofData() {
        if (sPreferences == null) {
            return;
        }
        sPreferences.edit().putBoolean(KEY_DUMP_HPROF_DATA, true).apply();
    }

    public static void init(Context context) {
        // The preferences are held statically so the enable and disable methods work without an
        // instance. Each init call wraps whatever handler is current at that moment, so calling it
        // twice chains one CrashHandler to another.
        sPreferences = context.getSharedPreferences("CrashHandler", Context.MODE_PRIVATE);
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, defaultExceptionHandler));
    }

    public static boolean isDumpHprofDataEnable() {
        if (sPreferences == null) {
            return false;
        }
        return sPreferences.getBoolean(KEY_DUMP_HPROF_DATA, false);
    }

    /**
     * 将崩溃信息写入日志文件
     */
    private void writeLog(final Thread thread, final Throwable throwable) {
        PrintWriter writer = null;
        FileOutputStream fos = null;
        try {
            File externalFilesDir = mContext.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Logger.e(TAG, "externalFilesDir == null");
                return;
            }
            File dir = new File(externalFilesDir, "crash");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }

            File[] logFiles = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return file.isFile();
                }
            });
            if (logFiles == null) {
                return;
            }

            // 超出的日志删除
            List<File> fileList = Arrays.asList(logFiles);
            // Sorts newest first by modification time, so the size budget below goes to the most
            // recent logs.
            Collections.sort(fileList, new Comparator() {
                @SuppressWarnings({"unchecked"})
                @Override
                public int compare(Object o1, Object o2) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    Long t1 = f1.lastModified();
                    Long t2 = f2.lastModified();
                    return t2.compareTo(t1);
                }
            });

            long maxDirSize = MAX_CRASH_DIR_SIZE;
            long dirSize = 0;
            // Sizes accumulate from newest to oldest, and every file past 2097152 bytes of running
            // total is deleted, along with all older ones. Example: files of 1.5, 0.4 and 0.3 MiB
            // give totals of 1.5, 1.9 and 2.2, so only the oldest goes. The new entry is written
            // after trimming, so the folder can exceed the limit until the next crash.
            for (File file : fileList) {
                dirSize += file.length();
                if (dirSize > maxDirSize) {
                    file.delete();
                }
            }

            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String fileName = df.format(new Date()) + ".txt";
            File logFile = new File(dir, fileName);
            logFile.createNewFile();
            // Opens in append mode, so all crashes on one day go into the same yyyyMMdd.txt. Each
            // entry is a header line of time, version name and thread, followed by the stack
            // trace.
            fos = new FileOutputStream(logFile, true);
            writer = new PrintWriter(fos);
            @SuppressLint("SimpleDateFormat") DateFormat df2 = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
            String dateTime = df2.format(new Date());
            String threadInfo = "thread = " + thread;
            String version = PackageUtil.getPackageVersionName(mContext, mContext.getPackageName());
            writer.write(String.format(Locale.CHINA, "%s/%s: %s%n", dateTime, version, threadInfo));
            throwable.printStackTrace(writer);
            writer.flush();
        } catch (Exception e) {
        } finally {
            IOUtil.close(writer);
            IOUtil.close(fos);
        }

    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The work runs on a fresh thread, and the previous handler is called from its finally
        // block, so that handler is reached even if writing or dumping throws. It receives the
        // original crashed thread, not this one.
        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLog(thread, throwable);
                    dumpHprofDataIfNeeded(throwable);
                } finally {
                    //交给系统默认的处理器处理
                    mDefaultHandler.uncaughtException(thread, throwable);
                }
            }
        });
        thread1.start();
    }
}
