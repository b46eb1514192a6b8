/*
 * Tracks activities for the whole app once init registers it as the lifecycle callbacks. It keeps
 * created activities in creation order, resumed activities in resume order, and a count of started
 * ones, storing the time as backgroundTime when that count drops to zero. When the first activity
 * starts again, it refreshes the ad config, reports how long the app was in the background and,
 * outside SDK builds, may open the splash activity. It also caps how many instances of one
 * activity class stay alive and tells listeners which activity came to the top.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.AccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityManager2 implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager2 instance = new ActivityManager2();
    /**
     * Activity classes that never trigger the splash on return from the background.
     */
    private Set<Class<? extends Activity>> whiteListActivities = new HashSet<>();
    /**
     * Activities currently between resume and pause; the last element is the top activity.
     */
    private LinkedList<Activity> resumedActivities = new LinkedList<>();
    /**
     * Every activity from creation to destruction, oldest first.
     */
    private LinkedList<Activity> createdActivities = new LinkedList<>();
    private LinkedList<ResumeCallback> resumeCallbacks = new LinkedList<>();

    private int startedCount;
    /**
     * Wall-clock milliseconds when the last started activity stopped. Zero means there is no
     * pending background period, as at first launch or after the splash was shown.
     */
    private long backgroundTime;
    private Class<? extends Activity> splashActivityClass;
    private Set<TopActivityChangeListener> topChangeListeners = new HashSet<>();

    private ActivityManager2() {
        whiteListActivities.add(AccountActivity.class);
    }

    public static ActivityManager2 getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return startedCount == 0;
    }

    /**
     * Passing zero suppresses both the background report and the splash check on the next return.
     */
    public void setBackgroundTime(long time) {
        this.backgroundTime = time;
    }

    public void addOnTopActivityChangeListener(TopActivityChangeListener listener) {
        if (listener != null) {
            topChangeListeners.add(listener);
        }
    }

    public void removeOnTopActivityChangeListener(TopActivityChangeListener listener) {
        if (listener != null) {
            topChangeListeners.remove(listener);
        }
    }

    /**
     * Listeners get the activity's toString value, not the activity itself.
     */
    private void notifyTopActivityChanged(String activity) {
        if (!topChangeListeners.isEmpty()) {
            for (TopActivityChangeListener listener : topChangeListeners) {
                listener.onTopActivityChanged(activity);
            }
        }
    }

    /**
     * Must run before activities are created; otherwise none of the lifecycle callbacks here are
     * called.
     */
    public void init(Application application, Class<? extends Activity> splashActivityClass) {
        application.registerActivityLifecycleCallbacks(this);
        this.splashActivityClass = splashActivityClass;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.d("ActivityManager", "onActivityCreated: " + activity);
        createdActivities.add(activity);

        Class<? extends Activity> activityClass = activity.getClass();
        // The new activity is already in the list, so it counts toward the limit.
        finishExcessActivities(activityClass);
    }

    private void finishExcessActivities(Class<? extends Activity> activityClass) {
        List<Activity> instanceList = new ArrayList<>();
        // Matches exact classes only, so subclasses are counted separately.
        for (Activity activity : createdActivities) {
            if (activity.getClass().equals(activityClass)) {
                instanceList.add(activity);
            }
        }
        // With no configured value the limit is Integer.MAX_VALUE, so nothing is finished.
        // Example: with a limit of 2, a third instance makes the list size 3, and only the oldest
        // instance is finished, one per creation.
        int keepCount = Config.SAME_ACTIVITY_MAX_SIZE.getIntValue(Integer.MAX_VALUE);
        if (instanceList.size() > keepCount) {
            Activity firstActivity = instanceList.get(0);
            firstActivity.finish();
            Logger.d("ActivityManager", "finishActivityIfNecessary: " + firstActivity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // A count of 1 after the increment means the app has just come from the background or is
        // starting.
        if (startedCount == 1) {
            AdHelper.getInstance().refreshAdConfig();

            // Skipped on first launch because backgroundTime is still zero. Example: 90500 ms in
            // the background is reported as 90 seconds.
            if (backgroundTime != 0) {
                long interval = System.currentTimeMillis() - backgroundTime;

                Map<String, String> map = new HashMap<>();
                map.put("background_interval", String.valueOf(interval / 1000));
                StatsUtils.dispatchEvent("background_time", "unknown",
                        map);
            }
            if (!BuildFlags.isSdkBuild) {
                startSplashIfNeeded(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.d("ActivityManager", "onActivityResumed() called with: activity = [" + activity + "]");
        notifyTopActivityChanged(activity.toString());
        StatsUtils.onResume(activity);
        resumedActivities.add(activity);
        // Queued callbacks run only when the resumed list goes from empty to one entry, and each
        // is removed after it runs, so it fires once.
        if (resumedActivities.size() == 1) {
            Iterator<ResumeCallback> iterator = resumeCallbacks.iterator();
            while (iterator.hasNext()) {
                ResumeCallback item = iterator.next();
                item.onActivityReady(activity);
                iterator.remove();
            }
        }
    }

    private void startSplashIfNeeded(Activity activity) {
        //splash不用开
        if (activity.getClass() == splashActivityClass) {
            return;
        }
        //白名单中的类不跳转
        if (whiteListActivities.contains(activity.getClass())) {
            Logger.d("ActivityManager", "startSplash: inWhiteList: " + activity.getClass());
            return;
        }
        // Example: with the default threshold of 300000 ms, a return after 299 seconds opens
        // nothing, while one after 300 seconds opens the splash.
        if (backgroundTime != 0) {
            long interval = System.currentTimeMillis() - backgroundTime;
            long targetTime = Config.BACKGROUND_TIME_TO_SHOW_SPLASH.getLongValue(5 * 60 * 1000L);
            if (interval >= targetTime) {
                if (splashActivityClass == null) {
                    Logger.w("ActivityManager", "mSplashClz is null,please check init");
                    return;
                }
                Intent intent = new Intent(activity, splashActivityClass);
                intent.putExtra("splash_just_finish", true);
                activity.startActivity(intent);

                //开启一次后就要置空，不然后面每个activity跳转都会开启一个SplashActivity
                backgroundTime = 0;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d("ActivityManager", "onActivityPaused() called with: activity = [" + activity + "]");
        StatsUtils.onPause(activity);
        // After removal, getTopActivity falls back to the previous still-resumed activity, or to
        // null.
        resumedActivities.remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaching zero marks when the app went to the background; isInBackground reads the same
        // count.
        startedCount--;
        if (startedCount == 0) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.d("ActivityManager", "onActivityDestroyed() called with: activity = [" + activity + "]");
        // Removing here keeps finished activities out of the instance limit, hasActivity and
        // getActivityCount.
        createdActivities.remove(activity);
    }

    public Activity getTopActivity() {
        if (resumedActivities.size() == 0) {
            return null;
        }
        return resumedActivities.getLast();
    }

    public Activity getLastCreatedActivity() {
        if (createdActivities.isEmpty()) {
            return null;
        }
        return createdActivities.getLast();
    }

    public int getActivityCount() {
        return createdActivities.size();
    }

    public boolean hasActivity(Class<? extends Activity> activityClass) {
        for (Activity item : createdActivities) {
            if (item.getClass().equals(activityClass)) {
                return true;
            }
        }
        return false;
    }

    public interface ResumeCallback {
        void onActivityReady(Activity activity);
    }

    public interface TopActivityChangeListener {
        void onTopActivityChanged(String activity);
    }
}
