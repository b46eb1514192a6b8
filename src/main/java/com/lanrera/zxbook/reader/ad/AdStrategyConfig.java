/*
 * Keeps the ad strategies for local and online books, loading them from SharedPreferences when
 * constructed and refreshing them from AdStrategyService. A refresh happens when there is no
 * cache, the day has changed or the interval has passed. requestUpdate runs the fetch on an io
 * thread and delivers the result on the main thread to onStrategiesFetched or onUpdateError, and
 * both end by pointing strategies at cachedStrategies. On a same-day refresh, mergeExposureState
 * carries exposure progress into the fresh list. getBookStrategy reads strategies and starts a
 * throttled refresh; persist writes the time and the list back.
 */
package com.lanrera.zxbook.reader.ad;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.TimeUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AdStrategyConfig {
    private static final String TAG = "AdStrategyConfig";
    private static final long UPDATE_INTERVAL = AdConfig.AD_CONFIG_UPDATE_INTERVAL.getIntValue();
    private long lastUpdateTime;
    private List<AdStrategyBean> cachedStrategies;
    private List<AdStrategyBean> strategies = new ArrayList<>();
    private Disposable updateDisposable;

    AdStrategyConfig() {
        init();
    }

    private void init() {
        // With no stored time the default is now, so on a first run only a null cache triggers the
        // fetch.
        lastUpdateTime = SharedPrefsUtil.getLong("key_ad_last_update_time",
                System.currentTimeMillis());
        cachedStrategies = loadCachedStrategies();
        if (needsUpdate()) {
            requestUpdate(true);
        } else {
            useCachedStrategies();
        }
    }

    private void useCachedStrategies() {
        if (cachedStrategies != null) {
            // strategies then shares the cached list object, so hasExposed changes on beans handed
            // out by getBookStrategy are what the next merge reads.
            strategies = cachedStrategies;
        }
    }

    private List<AdStrategyBean> loadCachedStrategies() {
        String data = SharedPrefsUtil.getString("key_ad_strategy");
        Logger.d(TAG, "loadPreferenceConfig data : " + data);
        TypeToken<List<AdStrategyBean>> type = new TypeToken<List<AdStrategyBean>>() {
        };
        return JsonUtil.fromJson(data, type.getType());
    }

    private boolean needsUpdate() {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = this.lastUpdateTime;
        // Example: with a 3600000 interval, a last update at 10:00 and the cache present, 10:30 on
        // the same day gives false, while 11:01 or any time after midnight gives true.
        return cachedStrategies == null || !TimeUtil.isSameDay(currentTime, lastUpdateTime) || currentTime - lastUpdateTime > UPDATE_INTERVAL;
    }

    private void requestUpdate(boolean immediate) {
        long currentTime = System.currentTimeMillis();
        long lastUpdateTime = this.lastUpdateTime;
        boolean isSameDay = TimeUtil.isSameDay(currentTime, lastUpdateTime);
        if (!immediate && currentTime - lastUpdateTime <= UPDATE_INTERVAL && isSameDay) {
            return;
        }
        // The time is stamped before the request, so a failed fetch is not retried by
        // getBookStrategy until the interval passes or the day changes.
        this.lastUpdateTime = currentTime;
        // Disposing the previous subscription drops its result, so only the latest fetch reaches
        // the callbacks.
        if (updateDisposable != null) {
            updateDisposable.dispose();
        }
        // The map makes the blocking service call on the io scheduler. It throws on a null or
        // unsuccessful result, which sends the error to onUpdateError on the main thread.
        updateDisposable = Single.just(true)
                .map(boo -> {
                    AdStrategyService service = ApiServiceFactory.getInstance().create(AdStrategyService.class);
                    HttpResultBean<List<AdStrategyBean>> result = service.getStrategy();
                    if (result == null || !result.isSuccess()) {
                        throw new Exception("updateConfig fail");
                    } else {
                        Logger.d(TAG, "updateConfig success()");
                    }
                    return result.getValue();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onStrategiesFetched(isSameDay, list), this::onUpdateError);
    }

    private void onStrategiesFetched(boolean isSameDay, List<AdStrategyBean> list) throws Exception {
        if (list != null) {
            // On a new day the server's counters are taken as sent. On the same day, the progress
            // for both book types is first copied from the current cache into the fresh beans.
            if (!isSameDay) {
                cachedStrategies = list;
            } else {
                mergeExposureState(cachedStrategies, list, AdStrategyBean.BookType.localBook);
                mergeExposureState(cachedStrategies, list, AdStrategyBean.BookType.onlineBook);
                cachedStrategies = list;
            }
            useCachedStrategies();
        }
    }

    private void onUpdateError(Throwable throwable) throws Exception {
        Logger.d(TAG, "updateConfig error", throwable);
        // Falls back to whatever cache exists, so a failed fetch still leaves strategies loaded
        // from preferences in use.
        useCachedStrategies();
    }

    /**
     * 获取当前书籍类型的广告策略.
     * 如果为null，代表无可用的策略.
     */
    AdStrategyBean getBookStrategy(AdStrategyBean.BookType bookType) {
        // The refresh is asynchronous, so this call still reads the list held before any fetch in
        // flight completes. The first bean with the matching bookType is returned.
        requestUpdate(false);
        if (!this.strategies.isEmpty()) {
            for (AdStrategyBean bean : strategies) {
                if (bean.bookType.equals(bookType)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Reads progress from local and writes hasExposed into the remote beans in place, leaving
     * local unchanged. Only Strategy.hasExposed is merged, not the Stage counters.
     */
    private void mergeExposureState(List<AdStrategyBean> local, List<AdStrategyBean> remote, AdStrategyBean.BookType
            bookType) {
        if (local == null || remote == null) {
            Logger.d(TAG, "compareStrategy return bookType : " + bookType);
            return;
        }

        // 本地正在使用的策略称为application阶段，新获取的策略称为api阶段
        AdStrategyBean localBean = null;

        int localStageIndex = -1;
        AdStrategyBean.Strategy applicationStrategy = null;
        if (!local.isEmpty()) {
            // The loop has no break, so the last bean of this book type is the one used.
            for (AdStrategyBean bean : local) {
                if (bean.bookType.equals(bookType)) {
                    localBean = bean;
                }
            }
        }
        if (localBean != null && localBean.strategyList != null && localBean.strategyList.size() > 0) {
            for (int i = 0; i < localBean.strategyList.size(); i++) {
                AdStrategyBean.Strategy strategy = localBean.strategyList.get(i);
                // The active strategy is the first one below its quota, or else the last. Example:
                // expose [3,5,2] with hasExposed [3,1,0] gives index 1; with all three quotas
                // reached it gives index 2.
                if (strategy.hasExposed >= strategy.expose && i != localBean.strategyList.size() - 1) {
                    continue;
                }
                applicationStrategy = strategy;
                localStageIndex = i;
                break;
            }
        }
        Logger.d(TAG, "compareStrategy local : " + applicationStrategy + " index : " + localStageIndex);
        //无策略
        if (localStageIndex == -1) {
            return;
        }

        AdStrategyBean remoteBean = null;
        int remoteStageIndex = -1;
        AdStrategyBean.Strategy apiStrategy = null;
        if (!remote.isEmpty()) {
            for (AdStrategyBean bean : remote) {
                if (bean.bookType.equals(bookType)) {
                    remoteBean = bean;
                }
            }
        }
        // Pairing is by position only. If remote has no strategy at localStageIndex,
        // remoteStageIndex stays -1 and the fallback branch below applies.
        if (remoteBean != null && remoteBean.strategyList != null
                && remoteBean.strategyList.size() > localStageIndex) {
            remoteStageIndex = localStageIndex;
            apiStrategy = remoteBean.strategyList.get(localStageIndex);
        }
        Logger.d(TAG, "compareStrategy remote : " + apiStrategy + " index : " + remoteStageIndex);
        if (remoteBean == null || remoteBean.strategyList == null) {
            return;
        }

        //分类讨论
        if (remoteStageIndex == localStageIndex
                && localBean.strategyList.size() <= remoteBean.strategyList.size()) {
            if (!apiStrategy.type.equals(applicationStrategy.type)) {
                // 类型不同：之前的阶段记为已曝光完，最后一个阶段清零
                for (int i = 0; i <= remoteStageIndex; i++) {
                    AdStrategyBean.Strategy strategyStage = remoteBean.strategyList.get(i);
                    if (i == remoteStageIndex) {
                        strategyStage.hasExposed = 0;
                    } else {
                        strategyStage.hasExposed = strategyStage.expose;
                    }
                }
                Logger.d(TAG, "same stage different type bookType: " + bookType + " index : " + remoteStageIndex);
            } else {
                // 类型相同：之前的阶段记为已曝光完，当前阶段沿用本地的曝光次数
                for (int i = 0; i < remoteStageIndex; i++) {
                    AdStrategyBean.Strategy strategyStage = remoteBean.strategyList.get(i);
                    strategyStage.hasExposed = strategyStage.expose;
                }
                apiStrategy.hasExposed = applicationStrategy.hasExposed;
                Logger.d(TAG, "same stage same type bookType : " + bookType + " index : " + remoteStageIndex);
            }
        } else {
            // Every remote strategy except the last is marked full, so the last becomes active
            // with its server count. Example: local has 3 strategies at index 1 and remote has 2,
            // so remote[0] is filled and remote[1] is active.
            for (int i = 0; i < remoteBean.strategyList.size() - 1; i++) {
                AdStrategyBean.Strategy strategyStage = remoteBean.strategyList.get(i);
                strategyStage.hasExposed = strategyStage.expose;
            }
            Logger.d(TAG, "different stage bookType : " + bookType + " index : " + remoteStageIndex);
        }
    }

    public void persist() {
        // A pending fetch is dropped, so its result cannot replace strategies after they are
        // saved.
        if (updateDisposable != null) {
            updateDisposable.dispose();
        }
        SharedPrefsUtil.putLong2("key_ad_last_update_time", lastUpdateTime);
        // An empty list is not written, so the previously stored JSON stays.
        if (!strategies.isEmpty()) {
            SharedPrefsUtil.putString2("key_ad_strategy", JsonUtil.toJson(strategies));
        }
    }
}
