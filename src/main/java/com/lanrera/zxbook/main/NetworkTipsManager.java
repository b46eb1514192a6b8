/*
 * Shows a floating tip window over the current activity while the device is offline. init
 * registers this object for activity lifecycle callbacks and a connectivity receiver; each resumed
 * activity and each offline change lead to checkNetwork, and coming online removes the tip at
 * once. A tip appears only when tips are enabled, the activity is an ArchActivity other than the
 * reader, splash or launch screens, no tip is already shown there, and either a new day has begun
 * or the stored count is under the configured limit. The count and the last show day are kept in
 * shared preferences, and destroy removes the tip and both registrations.
 */
package com.lanrera.zxbook.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkTipsManager implements Application.ActivityLifecycleCallbacks {
    /**
     * One shared instance, created when the class loads; init must run before it reacts to
     * anything.
     */
    private static NetworkTipsManager instance = new NetworkTipsManager();

    /**
     * Cleared by the close button, or by an offline change after a tip has been shown; set again
     * when the app goes to the background.
     */
    private boolean tipsEnabled;

    private Activity tipsActivity;
    private WindowManager windowManager;
    private View tipsView;

    private int tipsCount;
    private boolean tipsShowing;
    private NetworkStateReceiver networkReceiver;
    boolean isOnline;
    /**
     * True from init until the first tip is shown. While it is true, offline changes show a tip on
     * the top activity; once it is false, they disable tips instead.
     */
    private boolean initialized;
    private boolean wasBackgrounded;

    public static NetworkTipsManager getInstance() {
        return instance;
    }

    public void init() {
        initialized = true;
        tipsEnabled = true;
        tipsShowing = false;
        AppUtils.getApplication().registerActivityLifecycleCallbacks(this);
        isOnline = NetworkUtils.isOnline(AppUtils.getContext());
        tipsCount = SharedPrefsUtil.getInt("network_tips_count");
        if (!isOnline) {
            tipsCount++;
        }

        // A failed receiver registration is logged and reported as a stats event with its stack
        // trace; the lifecycle callbacks stay registered, so resumes still check the network.
        try {
            networkReceiver = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            AppUtils.getApplication().registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            Logger.d("NetworkTips", "init: " + e);
            Map<String, String> param = new HashMap<>();
            param.put("exception", Log.getStackTraceString(e));
            StatsUtils.dispatchEvent("register_receiver_exception", null, param);
        }
    }

    public void onNetworkChanged() {
        isOnline = NetworkUtils.isOnline(AppUtils.getContext());
        if (isOnline) {
            hideTips();
        } else if (initialized) {
            // If the top activity is null, isTipsAllowed rejects it and no tip shows.
            Activity topActivity = ActivityManager2.getInstance().getTopActivity();
            tipsCount = SharedPrefsUtil.getInt("network_tips_count") + 1;
            checkNetwork(topActivity);
        } else {
            tipsEnabled = false;
        }
    }

    public void checkNetwork(Activity activity) {
        if (isOnline) {
            hideTips();
            return;
        }
        if (!tipsEnabled) {
            return;
        }
        if (!isTipsAllowed(activity)) {
            return;
        }
        // Avoids adding a second window for the same activity while its tip is up.
        if (tipsActivity != null && tipsActivity.equals(activity) && tipsShowing) {
            return;
        }
        Config.NetworkTips networkTips = Config.NO_NETWORK_TIPS.getObjectValue(Config.NetworkTips.class);
        long lastShowTime = SharedPrefsUtil.getLong("network_tips_last_time");
        int currentCount = SharedPrefsUtil.getInt("network_tips_count");
        long today = TimeUtil.getToday();
        // show on the first time of a new day (resetting the count) or while under the configured limit
        if ((today > lastShowTime || networkTips.limit > currentCount)) {
            try {
                // The tip is added before the counters change, so if adding fails, the stored
                // count and day stay as they were. Example: with a limit of 3 and a stored count
                // of 3 on the same day, nothing shows; on a later day the tip shows and the count
                // restarts at 1.
                showTips(activity);
                tipsCount = currentCount + 1;
                if (today > lastShowTime) {
                    tipsCount = 1;
                    SharedPrefsUtil.putLong2("network_tips_last_time", today);
                }
                SharedPrefsUtil.putInt2("network_tips_count", tipsCount);
            } catch (Exception e) {
                Logger.d("NetworkTips", "checkNetwork: " + e);
            }
        }
    }

    private boolean isTipsAllowed(Activity activity) {
        // A null activity fails the instanceof test, so it is never allowed.
        return activity instanceof ArchActivity &&
                !ReaderActivity.class.equals(activity.getClass()) &&
                !SplashActivity.class.equals(activity.getClass()) &&
                !LaunchActivity.class.equals(activity.getClass());
    }

    public void showTips(Activity activity) {
        // Only one tip window exists at a time, because the old one is removed before the new one
        // is added.
        if (tipsShowing) {
            hideTips();
        }
        windowManager = activity.getWindowManager();
        tipsView = LayoutInflater.from(activity).inflate(R.layout.zx_network_tips_layout, null);
        // Closing hides the tip and disables further tips until the app returns from the
        // background.
        tipsView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            hideTips();
            tipsEnabled = false;
        });
        // Tapping the tip opens the Wi-Fi settings screen and records a click event, leaving the
        // tip in place.
        tipsView.setOnClickListener(v -> {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            StatsUtils.dispatchEvent("network_toast_click", null, null);
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window is not focusable and not touch modal, so keys stay with the activity and
        // touches outside the tip go to the windows behind it.
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        int screenHeight = DisplayUtil.getScreenHeight(activity);
        int statusBarHeight = DisplayUtil.getStatusBarHeight(activity);
        params.height = (int) AppUtils.getDimension(R.dimen.zx_distance_32);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With top gravity, y puts the tip's top edge zx_distance_92 above the bottom of the
        // screen height less the status bar height. For example, heights of 1920 and 60 with a
        // 276-pixel dimension give y = 1584.
        params.y = (int) (screenHeight - statusBarHeight - AppUtils.getDimension(R.dimen.zx_distance_92));
        windowManager.addView(tipsView, params);

        tipsActivity = activity;
        tipsShowing = true;
        // From here on, offline broadcasts disable tips instead of showing a new one.
        initialized = false;
    }

    private void hideTips() {
        // Does nothing to the window manager when no tip exists; removal errors are logged, and
        // the fields are cleared in every case so a later show starts fresh.
        try {
            if (windowManager != null && tipsView != null) {
                windowManager.removeViewImmediate(tipsView);
            }
        } catch (Exception e) {
            Log.d("NetworkTips", "hideTips: " + e);
        }
        tipsShowing = false;
        tipsView = null;
        windowManager = null;
        tipsActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // After a return from the background, the online state is read again before the check.
        if (wasBackgrounded) {
            isOnline = NetworkUtils.isOnline(AppUtils.getContext());
            tipsCount = SharedPrefsUtil.getInt("network_tips_count");
            if (!isOnline) {
                tipsCount++;
            }
            wasBackgrounded = false;
        }
        // Every resume runs the check, so a tip can follow the user onto each newly resumed
        // activity.
        checkNetwork(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a stop that leaves the app in the background re-enables tips, so a closed tip stays
        // closed while the user moves between screens.
        wasBackgrounded = ActivityManager2.getInstance().isInBackground();
        if (wasBackgrounded) {
            tipsEnabled = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Undoes init: it hides the tip, unregisters the receiver if registration succeeded, and
     * removes the lifecycle callbacks.
     */
    public void destroy() {
        hideTips();
        if (networkReceiver != null) {
            AppUtils.getApplication().unregisterReceiver(networkReceiver);
        }
        AppUtils.getApplication().unregisterActivityLifecycleCallbacks(this);
        networkReceiver = null;
    }
}
