/*
 * Static helpers that read the activity manager's task list to find the foreground component or a
 * given package's task, and that bring that task to the front. On Android M and later they read
 * recent tasks with extra flags; on earlier versions they read running tasks. Each call catches
 * any Throwable, logs it, and falls back to an empty string, -1, null or false, so callers get no
 * exception.
 */
package com.alvonix.weather.ui.floating;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.TextUtils;

import java.util.List;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Bit ORed into the getRecentTasks flags; it is defined here rather than taken from an
     * ActivityManager constant.
     */
    private static final int RECENT_INCLUDE_PROFILES = 0x0004;

    public static String getTopPackageName(Context context) {
        final ComponentName component = getTopComponentName(context);
        if (component != null) {
            return component.getPackageName();
        }
        // Empty string rather than null when no top component is found.
        return "";
    }

    public static boolean moveToFront(Context context, String packageName) {
        try {
            int taskId = getRunningTaskId(context, packageName);
            // getRunningTaskId returns -1 when there is no match or the lookup fails, so only
            // positive ids are moved.
            if (taskId > 0) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // MOVE_TASK_WITH_HOME also brings the home activity to sit directly behind the
                // task.
                am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME);
                return true;
            }
        } catch (Throwable e) {
            LOG.w(TAG, "[" + packageName + "] move to front failed: " + e);
        }
        return false;
    }

    public static int getRunningTaskId(Context context, String packageName) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int flag = ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE
                        | RECENT_INCLUDE_PROFILES;
                // Scans up to 100 recent tasks in the returned order and returns the first whose
                // top activity belongs to packageName; for example, if that package's task is
                // third, its id is returned and the rest are not checked.
                List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(100, flag);
                if (tasks != null) {
                    for (ActivityManager.RecentTaskInfo task : tasks) {
                        // Tasks with no top activity are skipped rather than compared.
                        if (task.topActivity != null
                                && TextUtils.equals(task.topActivity.getPackageName(),packageName)) {
                            return task.id;
                        }
                    }
                }
            } else {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
                if (runningTaskInfos != null) {
                    for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                        if (taskInfo.topActivity != null
                                && TextUtils.equals(taskInfo.topActivity.getPackageName(), packageName)) {
                            return taskInfo.id;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LOG.w(TAG, "[" + packageName + "] get running task ID failed: " + e);
        }
        // -1 covers both "no matching task" and a caught failure.
        return -1;
    }

    public static ComponentName getTopComponentName(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only one task is requested, and the first entry is taken as the foreground one.
                List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(1,
                        ActivityManager.RECENT_WITH_EXCLUDED | ActivityManager.RECENT_IGNORE_UNAVAILABLE
                                | RECENT_INCLUDE_PROFILES);
                if (tasks != null && tasks.size() > 0) {
                    return tasks.get(0).topActivity;
                }
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    return runningTaskInfos.get(0).topActivity;
                }
            }
        } catch (Throwable e) {
            LOG.w(TAG, "get top component failed: " + e);
        }
        // Null when the list is empty or the lookup throws; getTopPackageName turns this into an
        // empty string.
        return null;
    }
}
