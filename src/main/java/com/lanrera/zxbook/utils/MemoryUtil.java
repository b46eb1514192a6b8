/*
 * Logs heap usage, reports it to stats when the heap is nearly full, and writes heap dumps to the
 * app's external files directory. A dump timestamp is kept in shared preferences and compared
 * against ElapsedTimeUtil time.
 */
package com.lanrera.zxbook.utils;

import android.content.Context;
import android.os.Debug;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemoryUtil {

    public static void logMemory(String tag, boolean forceStats) {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        // This is the heap reserved so far divided by the heap limit, not the share of live
        // objects: max 256 MB and total 240 MB give 0.9375, which passes the 0.9 threshold below.
        float memoryRate = (float) totalMemory / maxMemory;
        Logger.d("MemoryUtil", tag + ": maxMemory = " + maxMemory + ", totalMemory = " + totalMemory + ", freeMemory = " + freeMemory + ", freeMemoryUntilOOM = " + (maxMemory - totalMemory) + " rate： " + memoryRate);
        if (memoryRate > 0.9F || forceStats) {
            StatsUtils.trackMemoryInfo(maxMemory, totalMemory, freeMemory, ActivityManager2.getInstance().getActivityCount(), tag);
        }
    }

    public static void logMemory(String tag) {
        logMemory(tag, false);
    }

    public static void setLastDumpTime(long dumpTime) {
        SharedPrefsUtil.putLong2("sp_memory_dump", dumpTime);
    }

    public static boolean shouldDumpMemory() {
        // An unset key reads as -1, so this is false whenever the current time is non-negative; it
        // is true only while the stored time lies ahead.
        return SharedPrefsUtil.getLong("sp_memory_dump") > ElapsedTimeUtil.getElapsedTime();
    }

    public static boolean dumpHprof(Context context) {
        try {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                Logger.e("CrashHandler", "externalFilesDir == null");
                return false;
            }

            // Dumps go into an oom subdirectory that is created if missing; a failed mkdirs
            // returns false without dumping.
            File outDir = new File(externalFilesDir, "oom");
            if (!outDir.exists()) {
                boolean suc = outDir.mkdirs();
                if (!suc) {
                    return false;
                }
            }

            IOUtil.clear(outDir);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA);
            String dateString = simpleDateFormat.format(new Date());
            // The file is named after the local time to the second, so two dumps in the same
            // second share a name.
            File dumpFile = new File(outDir, dateString + ".hprof");

            dumpFile.createNewFile();
            Debug.dumpHprofData(dumpFile.getAbsolutePath());
            ToastUtil.showShort("已经导出性能日志");
            return true;
        } catch (IOException e) {
            Logger.e("MemoryUtil", "dumpHprofData exception");
            return false;
        }
    }
}
