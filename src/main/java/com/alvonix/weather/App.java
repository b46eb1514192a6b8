/*
 * Sets up the application process. attachBaseContext installs MultiDex, and onCreate keeps a weak
 * reference to the application context for the static getContext. onCreate then turns on logging
 * and starts LitePal, the crash handler and FuncEnable in every process. Stats, Bugly, the two ad
 * SDKs and the reading module start only when the current process name equals the package name.
 * Each SDK step catches Throwable and only logs it, so one failing init does not stop the steps
 * after it.
 */
package com.alvonix.weather;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.request.target.ViewTarget;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.utils.MetaUtils;
import com.mirenor.client.Client;
import com.obmevel.android.ad.AdxApiInit;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.AMetaUtils;
import com.obmevel.android.common.utils.ObjUtils;
import com.tencent.bugly.Bugly;
import com.lanrera.zxbook.InitHelper;

import java.lang.ref.WeakReference;

import org.litepal.LitePal;

public class App extends MultiDexApplication {
    private static final String TAG = "App";
    /**
     * Assigned once in onCreate, so getContext can only be used after the application has been
     * created in this process.
     */
    private static WeakReference<Context> mContextRef;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the code that runs after it.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Holding the application context, not the Application itself, gives callers a context
        // that is not tied to an activity.
        mContextRef = new WeakReference<>(this.getApplicationContext());
        LOG.setEnabled(true);
        LOG.setTag("adx.api");
        LOG.i(TAG, "on create application ...");

        // These three steps run in every process of the app, unlike the block below.
        LitePal.initialize(this);
        AppExceptionHandler.getInstance().setCrashHanler(this);
        FuncEnable.sync(getApplicationContext());
        // If the process lookup fails, getCurrentProcessName returns an empty string, which never
        // equals the package name, so none of the SDK inits run.
        if (isMainProcess(this)) {
            startBaiduStat();
            initBugly();
            initAdx(getApplicationContext());
            initHbAd(getApplicationContext());
            initReading(this);
        }
    }

    /**
     * Returns whatever the weak reference still holds.
     */
    public static Context getContext() {
        return mContextRef.get();
    }

    private void startBaiduStat() {
        try {
            LOG.i(TAG, "init baidu stat ...");
            StatService.setDebugOn(BuildConfig.DEBUG);
            // The debug flag comes from BuildConfig.DEBUG, so debug output is on only in debug
            // builds.
            StatService.start(getApplicationContext());
        } catch (Throwable e) {
            LOG.e(TAG, "start Baidu stat failed: " + e, e);
        }
    }

    private void initBugly() {
        try {
            String appId = MetaUtils.getBuglyAppId(getApplicationContext());
            // With no app id in the metadata, Bugly is not initialised at all, and no error is
            // logged.
            if (!ObjUtils.empty(appId)) {
                LOG.i(TAG, "init bugly: appid=" + appId);
                Bugly.init(getApplicationContext(), appId, false);
            }
        } catch (Throwable e) {
            LOG.e(TAG, "init bugly failed: " + e, e);
        }
    }

    public void initAdx(Context context) {

        // The key is read outside the try, with an empty-string default, so the catch can include
        // it in its log.
        String mediaKey = AMetaUtils.getMetaAsString(context, "JADX_MEDIAKEY", "");

        try {
            LOG.i(TAG, "init adx: mediaKey=" + mediaKey);
            AdxApiInit.init(context, mediaKey, "0", mediaKey);
        } catch (Throwable e) {
            LOG.e(TAG, "init adx failed: mediaKey=" + mediaKey + ", e" + e, e);
        }
    }

    private void initHbAd(Context context) {
        // Both values default to empty strings when the metadata entry is absent, and are read
        // before the try so the failure log can show them.
        String mediaKey = MetaUtils.getMetaAsString(context, "JADX_MEDIAKEY", "");
        String mediaId = MetaUtils.getMetaAsString(context, "JADX_MEDIAID", "");
        try {
            LOG.i(TAG, "init hb ad: mediaKey=" + mediaKey + ", mediaId=" + mediaId);
            Client.init(context, mediaKey, mediaId);
        } catch (Throwable e) {
            LOG.e(TAG, "init hb ad failed: mediaKey=" + mediaKey + ", mediaId=" + mediaId + ", e=" + e, e);
        }
    }

    /**
     * Runs two independent steps: a failure setting the Glide tag is logged without a stack trace,
     * and the reading module is still started.
     */
    private void initReading(Application application) {
        try {
            // Glide's view tag id is set before the reading module starts, as it must be set
            // before any Glide view target is created; Glide takes it once per process.
            ViewTarget.setTagId(R.id.tag_glide);
        } catch (Throwable e) {
            LOG.e(TAG, "set glide tag id failed: e=" + e);
        }
        try {
            LOG.i(TAG, "init reading ...");
            InitHelper.init(application);
        } catch (Throwable e) {
            LOG.e(TAG, "init reading failed: e=" + e, e);
        }
    }

    private boolean isMainProcess(Context context) {
        // The main process runs under the package name, while a component declared with its own
        // process name runs in a process with a different name.
        return context.getPackageName().equals(getCurrentProcessName());
    }

    private String getCurrentProcessName() {
        try {
            // Finds this process by matching its pid against the running-process list that
            // ActivityManager returns.
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        } catch (Throwable e) {
            LOG.e(TAG, "get current process name failed: " + e);
        }
        // An empty string is returned when no entry matches or the lookup throws.
        return "";
    }
}
