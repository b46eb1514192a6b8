/*
 * Keeps two server-controlled feature flags, ad and fuli, in shared preferences and reports
 * whether each is on. sync runs a refresh at most once per thirty minutes. It records the time
 * before any request goes out, then asks the config API for each flag on an IO thread and stores
 * true unless the reply data is exactly "0". hasAd and hasFuli read their flag from storage once
 * into a static field and reuse that value, so a flag stored by a later sync does not change the
 * field within the same process. Errors are caught and either logged or turned into false.
 */
package com.alvonix.weather.config;

import android.content.Context;

import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseConfigResponse;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.utils.MetaUtils;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.TextUtils;

import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * 功能配置，通过后台配置控制
 */
public class FuncEnable {
    private static final String TAG = "FuncEnable";

    /**
     * Preference key holding the epoch milliseconds of the last sync attempt.
     */
    private static final String KEY_LASTSYNCTIME = "light_version.lastsynctime";
    private static final String KEY_AD = "ad";
    private static final String KEY_FULI = "fuli";

    /**
     * Cached flags, where null means not yet loaded; volatile lets the double-checked load publish
     * them across threads.
     */
    private static volatile Boolean mHasAd;
    private static volatile Boolean mHasFuli;

    public static void sync(Context context) {
        try {
            long lastSyncTime = getLastSyncTime(context);
            long nowTime = System.currentTimeMillis();
            long timeDiff = (System.currentTimeMillis() - lastSyncTime) / 1000;
            // A negative gap, as when the clock moves back, also counts as due. Example: a sync
            // 1,000 s ago gives timeDiff 1000, below 1800, so nothing happens; 1,800 s or more
            // triggers a refresh.
            if (timeDiff < 0 || timeDiff >= 30 * 60) {
                // The time is stamped before the requests, so even a failed or slow fetch waits
                // thirty minutes before the next try.
                setLastSyncTime(context, nowTime);
                syncInternal(context);
            }
        } catch (Throwable e) {
            LOG.e(TAG, "config sync failed: " + e);
        }
    }

    private static void syncInternal(final Context context) {
        syncConfig(context, KEY_AD);
        syncConfig(context, KEY_FULI);
    }

    private static void syncConfig(final Context context, final String key) {
        // The server-side config name is the package name plus the key, such as "<package>.ad".
        final String name = context.getPackageName() + "." + key;
        String channel = MetaUtils.getChannel(context);
        LOG.i(TAG, "get config from server: name=" + name + ", channel=" + channel);
        // The request runs on an RxJava IO thread, so sync returns before any reply arrives.
        ApiFactory.getConfigApi().get(name, channel)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseConfigResponse<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.e(TAG, "get config from server failed: name=" + name + ", e=" + e);
                    }

                    @Override
                    public void onNext(BaseConfigResponse<String> config) {
                        try {
                            // A nonzero code is a server error; the stored flag is left as it was.
                            if (config.code != 0) {
                                LOG.e(TAG, "get config from server failed: name=" + name +
                                        ", err=" + config.code + " " + config.msg);
                                return;
                            }
                            LOG.i(TAG, "get config from server done: name=" + name +
                                    ", data=" + config.data);
                            // Any data other than exactly "0", such as "1" or "true", enables the
                            // flag.
                            boolean v = !TextUtils.equals(config.data, "0");
                            LOG.i(TAG, "put config: key=" + key + ", v=" + v);
                            SPUtils.put(context, key, v);
                        } catch (Throwable e) {
                            LOG.e(TAG, "handle config from server failed: name=" + name +
                                    ", e=" + e);
                        }
                    }
                });
    }

    /**
     * Returns 0 when the key is absent or the read fails, which makes the first sync always due.
     */
    private static long getLastSyncTime(Context context) {
        try {
            if (SPUtils.contains(context, KEY_LASTSYNCTIME)) {
                return (Long) SPUtils.get(context, KEY_LASTSYNCTIME, 0L);
            }
        } catch (Throwable e) {
        }
        return 0L;
    }

    private static void setLastSyncTime(Context context, long ms) {
        try {
            SPUtils.put(context, KEY_LASTSYNCTIME, ms);
        } catch (Throwable e) {
        }
    }

    /**
     * Returns false whenever the flag is missing or loading it throws.
     */
    public static boolean hasAd(Context context) {
        try {
            Boolean ad = getAndSyncAd(context);
            if (ad != null) {
                return ad;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Double-checked lazy load under the class lock; an absent key yields false, and once set the
     * field is never reloaded.
     */
    private static Boolean getAndSyncAd(Context context) {
        if (mHasAd == null) {
            synchronized (FuncEnable.class) {
                if (mHasAd == null) {
                    if (SPUtils.contains(context, KEY_AD)) {
                        mHasAd = (Boolean) SPUtils.get(context, KEY_AD, false);
                        LOG.i(TAG, "get ad config: ad=" + mHasAd);
                    } else {
                        mHasAd = false;
                    }
                }
            }
        }
        return mHasAd;
    }

    public static boolean hasFuli(Context context) {
        try {
            Boolean fuli = getAndSyncFuli(context);
            if (fuli != null) {
                return fuli;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Same lazy load as getAndSyncAd, for the fuli flag.
     */
    private static Boolean getAndSyncFuli(Context context) {
        if (mHasFuli == null) {
            synchronized (FuncEnable.class) {
                if (mHasFuli == null) {
                    if (SPUtils.contains(context, KEY_FULI)) {
                        mHasFuli = (Boolean) SPUtils.get(context, KEY_FULI, false);
                        LOG.i(TAG, "get fuli config: fuli=" + mHasFuli);
                    } else {
                        mHasFuli = false;
                    }
                }
            }
        }
        return mHasFuli;
    }
}
