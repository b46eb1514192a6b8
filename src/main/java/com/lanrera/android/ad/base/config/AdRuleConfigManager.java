/*
 * Stores the server's ad rule list as JSON in one private preferences file and keeps per-day show
 * counts in a second one. updateConfig subscribes in the background to the fetch Observable, and
 * forceUpdateConfig blocks on that same Observable when the cache is missing or more than 24 hours
 * old. The fetch sets the info-flow state from the interstitial position's ad groups, saves the
 * JSON with a timestamp and updates the refresh flags. getAdConfig parses the cached JSON on every
 * call. Show counts are keyed by group id and ad code, and they are wiped once the stored day is
 * no longer today.
 */
package com.lanrera.android.ad.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 管理类，广告规则配置管理类
 */
public class AdRuleConfigManager {
    /**
     * The instance is created eagerly, so the constructor runs at class initialisation and
     * AppUtils.getContext() must already return a context the first time this class is touched.
     */
    private static final AdRuleConfigManager ourInstance = new AdRuleConfigManager();
    private static final String AD_SHOT_TIME_PREFERENCE_NAME = "ad_show_time";
    private static final String AD_CONFIG_PREFERENCE_NAME = "ad_config";

    private static final String KEY_TIME = "time";
    private static final String KEY_DATA = "data";

    /**
     * mRefreshing blocks a second updateConfig while a fetch is running. mRefreshSuccess makes a
     * non-forced updateConfig a no-op after the first success in this process. Both are volatile
     * because they are written from the io thread and read by callers.
     */
    private volatile boolean mRefreshing;
    private volatile boolean mRefreshSuccess;

    /**
     * The state stays unknown until a fetch finishes. After that it holds the no-free, free or
     * server-error value set in getUpdateAdConfigObservable.
     */
    private String mInfoFlowAdState = INFO_FLOW_AD_UNKNOWN;  // 广告信息流免广告状态
    public static final String INFO_FLOW_AD_FREE = "info_flow_ad_free";  // 免广告
    public static final String INFO_FLOW_AD_NO_FREE = "info_flow_ad_no_free";  // 广告上货
    public static final String INFO_FLOW_AD_SERVER_ERROR = "info_flow_ad_server_error";  // 服务器错误
    public static final String INFO_FLOW_AD_UNKNOWN = "info_flow_ad_unknown";  // 未知状态

    private SharedPreferences mShowTimePreference;
    private SharedPreferences mAdConfigPreference;

    public static AdRuleConfigManager getInstance() {
        return ourInstance;
    }

    private AdRuleConfigManager() {
        mShowTimePreference = AppUtils.getContext().getSharedPreferences(AD_SHOT_TIME_PREFERENCE_NAME, Context.MODE_PRIVATE);
        mAdConfigPreference = AppUtils.getContext().getSharedPreferences(AD_CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getInfoFlowAdState() {
        return mInfoFlowAdState;
    }

    /**
     * A zero timestamp means nothing was recorded yet, so this returns false and callers reset
     * their counts. Otherwise both times are formatted as yyyyMMdd in the default time zone and
     * compared, so 23:59 and 00:01 on the next day count as different days.
     */
    private static boolean isSameDay(long today, long target) {
        if (today == 0 || target == 0) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return TextUtils.equals(sdf.format(today), sdf.format(target));
    }

    /**
     * 开始更新广告配置，如果配置以前更新过就不再更新
     */
    public void updateConfig() {
        updateConfig(false);
    }

    /**
     * force bypasses only the success check. A fetch already in flight still makes this return
     * without starting another one.
     */
    public void updateConfig(boolean force) {
        if (mRefreshSuccess && !force) {
            return;
        }
        if (mRefreshing) {
            return;
        }
        // Failures are recorded through doOnError setting the server error state and then logged
        // by the error handler.
        getUpdateAdConfigObservable().subscribe(new Consumer<List<AdRuleConfig>>() {
            @Override
            public void accept(List<AdRuleConfig> adRuleConfigList) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.d("ZxAdLogger", "updateConfig exception : ", throwable);
            }
        });
    }

    /**
     * 更新config中的时间为当前时间，清空缓存中的广告列表
     */
    public void clearConfig() {
        // This writes an empty string instead of removing the key, so the cache read no longer
        // takes its null branch. The new timestamp also restarts the 24-hour age that
        // forceUpdateConfig checks.
        mAdConfigPreference.edit()
                .putString(KEY_DATA, "")
                .putLong(KEY_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Blocks the calling thread until the fetch completes or fails. It returns at once when
     * offline or when a cache younger than 24 hours exists.
     */
    public void forceUpdateConfig() {
        if (!NetworkUtils.isOnline(AppUtils.getContext())) {
            return;
        }
        long lastUpdateTime = mAdConfigPreference.getLong(KEY_TIME, 0);
        List<AdRuleConfig> adConfigList = getAdConfigListFromCache();
        // The limit is 86,400,000 ms. For example, a cache last written 25 hours ago triggers a
        // refetch.
        boolean refresh = System.currentTimeMillis() - lastUpdateTime > 24 * 60 * 60 * 1000;
        if (adConfigList == null || refresh) {
            try {
                // toFuture subscribes through doOnSubscribe, so the refreshing flag is set here
                // too, even though this path never checks it first.
                Future<List<AdRuleConfig>> future = getUpdateAdConfigObservable().toFuture();
                future.get();
            } catch (Exception e) {
                Logger.d("ZxAdLogger", "forceUpdateConfig exception : ", e);
            }
        }
    }

    /**
     * The Observable is cold, so each subscription calls the server again. Its doOn hooks keep the
     * refreshing and success flags in step with the result.
     */
    private Observable<List<AdRuleConfig>> getUpdateAdConfigObservable() {
        return Observable.fromCallable(new Callable<List<AdRuleConfig>>() {
            @Override
            public List<AdRuleConfig> call() throws Exception {
                List<AdRuleConfig> adRuleConfigList = getAdConfigListFromServer();
                // Only the interstitial position decides the info-flow state. A non-empty adGroups
                // list means no-free, and a missing config or an empty or null group list means
                // free.
                AdRuleConfig interstitialConfig = getAdRuleConfig(PositionCode.interstitial, adRuleConfigList);
                if (interstitialConfig != null && interstitialConfig.adGroups != null && !interstitialConfig.adGroups.isEmpty()) {
                    mInfoFlowAdState = INFO_FLOW_AD_NO_FREE;  // 如果有广告组 信息流广告状态为上货
                } else {
                    mInfoFlowAdState = INFO_FLOW_AD_FREE;  // 否则信息流免广告
                }
                String json = JsonUtil.toJson(adRuleConfigList);
                // commit writes synchronously on the io thread, so the cache is on disk before
                // onNext reaches doOnNext and the subscribers.
                mAdConfigPreference.edit()
                        .putString(KEY_DATA, json)
                        .putLong(KEY_TIME, System.currentTimeMillis())
                        .commit();
                Logger.d("ZxAdLogger", "getUpdateAdConfigObservable save config");
                return adRuleConfigList;
            }
        }).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        mRefreshing = true;
                    }
                })
                .doOnNext(new Consumer<List<AdRuleConfig>>() {
                    @Override
                    public void accept(List<AdRuleConfig> adRuleConfigList) {
                        mRefreshSuccess = true;
                        mRefreshing = false;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mRefreshing = false;
                        mInfoFlowAdState = INFO_FLOW_AD_SERVER_ERROR;  //服务器错误，信息流广告状态为服务器错误
                    }
                });
    }

    /**
     * 获取广告配置，从缓存中查找
     */
    public AdRuleConfig getAdConfig(PositionCode positionCode) {
        // Returns null when no JSON has ever been cached, so callers must expect null both here
        // and when no config matches the position.
        List<AdRuleConfig> adConfigList = getAdConfigListFromCache();
        if (adConfigList == null) {
            return null;
        }
        return getAdRuleConfig(positionCode, adConfigList);
    }

    /**
     * 获取广告位详情
     */
    private AdRuleConfig getAdRuleConfig(PositionCode positionCode, List<AdRuleConfig> adRuleConfigList) {
        // Returns the first entry whose positionCode is identical to the requested constant, or
        // null if none matches.
        for (AdRuleConfig adRuleConfig : adRuleConfigList) {
            if (adRuleConfig.positionCode == positionCode) {
                return adRuleConfig;
            }
        }
        return null;
    }

    /**
     * A result that is not successful becomes an exception carrying the server's message. Inside
     * the fetch Observable that exception turns into the server-error state.
     */
    private List<AdRuleConfig> getAdConfigListFromServer() throws Exception {
        AdConfigService adConfigService = ApiServiceFactory.getInstance().create(AdConfigService.class);
        HttpResultBean<List<AdRuleConfig>> result = adConfigService.getAdConfig();
        if (result.isSuccess()) {
            return result.getValue();
        } else {
            throw new Exception(result.getMessage());
        }
    }

    private List<AdRuleConfig> getAdConfigListFromCache() {
        // The value is null only when the key has never been written.
        String cacheJson = mAdConfigPreference.getString(KEY_DATA, null);
        if (cacheJson == null) {
            return null;
        }
        return (List<AdRuleConfig>) JsonUtil.fromJson(cacheJson, new TypeToken<List<AdRuleConfig>>() {
        }.getType());
    }

    /**
     * Reading the count has a side effect: on a new day this clears every stored count, stamps the
     * current time and returns 0. A group whose getId() is 12 and an ad code named A read the key
     * "12_A".
     */
    public int getShowTime(AdGroup adGroup, AdCode adCode) {
        if (adCode == null) {
            return 0;
        }

        long lastTime = mShowTimePreference.getLong(KEY_TIME, 0);
        long now = System.currentTimeMillis();

        if (!isSameDay(lastTime, now)) {
            mShowTimePreference.edit().clear().putLong(KEY_TIME, now).apply();
            return 0;
        }

        String key = adGroup.getId() + "_" + adCode.name();
        return mShowTimePreference.getInt(key, 0);
    }

    public void addShowTime(AdGroup adGroup, AdCode adCode) {
        if (adGroup == null || adCode == null) {
            return;
        }

        // The counts and the day stamp share one preferences file, so KEY_TIME is rewritten on
        // every increment.
        long lastTime = mShowTimePreference.getLong(KEY_TIME, 0);
        long now = System.currentTimeMillis();
        String key = adGroup.getId() + "_" + adCode.name();

        int showTime = mShowTimePreference.getInt(key, 0);

        //新的一天，需要清空数据
        SharedPreferences.Editor edit = mShowTimePreference.edit();
        // SharedPreferences applies clear() before the puts in the same editor, whatever the call
        // order, so the new time and count survive. For example, a stored count of 2 from today
        // becomes 3, but a count from yesterday resets every key and starts at 1.
        if (!isSameDay(lastTime, now)) {
            edit.clear();
            showTime = 1;
        } else {
            showTime++;
        }
        edit.putLong(KEY_TIME, now)
                .putInt(key, showTime)
                .apply();
    }
}
