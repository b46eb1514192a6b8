/*
 * Turns an IAdConfig into an AdRequest. It resolves a rule config for the position, picks an ad
 * group and a channel code, finds slot ids and a concrete IAdLoader, wraps the caller's listener
 * for stats, and then delegates the load. Each failing step calls onAdError and returns
 * AdRequest.DEFAULT_IMPL. load wraps the result in a RetryableAdRequest, which AdListenerWrapper
 * uses to run the load again with retry or skip set.
 */
package com.lanrera.android.ad.base;

import android.text.TextUtils;

import com.lanrera.android.ad.base.banner.ZXBannerAdListenerWrapper;
import com.lanrera.android.ad.base.config.AdCode;
import com.lanrera.android.ad.base.config.AdFormat;
import com.lanrera.android.ad.base.config.AdGroup;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.config.SourceType;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;
import com.lanrera.android.ad.base.fullscreenvideo.ZXFullScreenVideoAdListenerWrapper;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListenerWrapper;
import com.lanrera.android.ad.base.mix.MixAdHelper;
import com.lanrera.android.ad.base.splash.ZXSplashAdListenerWrapper;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListenerWrapper;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 广告加载类
 */
public class AdLoader {

    public interface AdLoaderCallback {
        void onLoad(AdRequest adRequest);
    }

    /**
     * 进入广告加载的入口
     */
    public static void load(final IAdConfig adConfig, final AdLoaderCallback callback) {
        // Refreshes the rule config on an io thread, then runs the synchronous load and the
        // callback on the main thread, so the callback sees the refreshed rules.
        Observable.fromCallable(() -> {
            AdRuleConfigManager.getInstance().forceUpdateConfig();
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aBoolean -> {
                    AdRequest adRequest = load(adConfig);
                    callback.onLoad(adRequest);
                }).subscribe();
    }

    /**
     * MixAdHelper may replace the config with a concrete one. If the type is still MIX, no
     * concrete config was chosen, and the method reports AD_RULE_CONFIG_IS_NULL and returns the
     * bare DEFAULT_IMPL; every other exit returns a RetryableAdRequest, even on failure.
     */
    public static AdRequest load(IAdConfig adConfig) {
        try {
            //检测是否是mix广告
            adConfig = MixAdHelper.selectAdConfig(adConfig);
            if (AdFormat.MIX.equals(adConfig.getType())) {
                onAdError(adConfig.getListener(), new EventBean(), ZxAdError.AD_RULE_CONFIG_IS_NULL.code,
                        ZxAdError.AD_RULE_CONFIG_IS_NULL.msg);
                return AdRequest.DEFAULT_IMPL;
            }
            AdRequest adRequest = doLoad(adConfig, false, false);
            RetryableAdRequest retryAbleRequest = new RetryableAdRequest(adRequest);
            // A non-default result means doLoad reached a branch that leaves an AdListenerWrapper
            // on the config, so the cast holds only after this check.
            if (adRequest != AdRequest.DEFAULT_IMPL)
                ((AdListenerWrapper) adConfig.getListener()).setAdRequestWrapper(retryAbleRequest);
            return retryAbleRequest;
        } catch (Exception e) {
            Logger.e("ZxAdLogger", "AdLoader load exception : ", e);
            onAdError(adConfig.getListener(), new EventBean(), ZxAdError.UNKNOWN_ERROR.code, ZxAdError.UNKNOWN_ERROR.msg);
            return new RetryableAdRequest(AdRequest.DEFAULT_IMPL);
        }

    }

    /**
     * Also called again for retries and skips; those two flags only affect how AdLoaderHelper
     * picks the ad code.
     */
    static AdRequest doLoad(IAdConfig adConfig, boolean retry, boolean skip) {
        Logger.d("ZxAdLogger", "AdLoader load : retry " + retry + " skip : " + skip);
        // 1.从廣告規則管理類中獲取廣告配置
        AdRuleConfig adRuleConfig = adConfig.getAdRuleConfig();
        PositionCode seletedPositionCode = adConfig.getPositionCode();
        if (null == adRuleConfig) {
            // A rule config already set on adConfig takes priority; the lookup by position code
            // happens only when none is set.
            adRuleConfig = AdRuleConfigManager.getInstance().getAdConfig(seletedPositionCode);
        }

        EventBean bean = adConfig.getEventBean();
        // An EventBean that already has a request id keeps it, so a reload with the same bean
        // keeps the same id.
        if (TextUtils.isEmpty(bean.adRequestId)) {
            bean.adRequestId = UUID.randomUUID().toString();
        }
        AdListener listener = adConfig.getListener();

        if (null == adRuleConfig) {
            onAdError(listener, bean, ZxAdError.AD_RULE_CONFIG_IS_NULL.code, ZxAdError.AD_RULE_CONFIG_IS_NULL.msg);
            return AdRequest.DEFAULT_IMPL;
        }
        PositionCode positionCode = adRuleConfig.positionCode;
        // The rule's own position code overwrites the config's, so the slot derived next always
        // matches the chosen rule.
        adConfig.setPositionCode(positionCode);

        // 2.获取ZxAdSlot
        ZxAdSlot adSlot = positionCode.convert2AdSlot();
        if (null == adSlot) {
            onAdError(listener, bean, ZxAdError.AD_SLOT_IS_EMPTY.code, ZxAdError.AD_SLOT_IS_EMPTY.msg);
            return AdRequest.DEFAULT_IMPL;
        }

        // 3.查看当前网络状态
        bean.mAdSlot = adSlot.name();
        if (!NetworkUtils.isOnline(adConfig.getContext())) {
            onAdError(listener, bean, ZxAdError.ERROR_NO_NETWORK.code, ZxAdError.ERROR_NO_NETWORK.msg);
            return AdRequest.DEFAULT_IMPL;
        }

        // 4.获取AdGroup
        AdGroup adGroup = adRuleConfig.getAdGroup();
        if (null == adGroup) {
            onAdError(listener, bean, ZxAdError.AD_GROUP_IS_NULL.code, ZxAdError.AD_GROUP_IS_NULL.msg);
            return AdRequest.DEFAULT_IMPL;
        }

        // 5.获取广告渠道
        AdCode adCode;
        // For rotating slots, AdLoaderHelper chooses the code using the retry and skip flags;
        // otherwise the group's own code is used and addIndex records the choice for that slot.
        if (AdLoaderHelper.getInstance().isOnTurn(adSlot)) {
            adCode = AdLoaderHelper.getInstance().getAdCode(adSlot, retry, skip, adGroup);
        } else {
            adCode = adGroup.getAdCode();
            AdLoaderHelper.getInstance().addIndex(adSlot, adCode, adGroup);
        }
        if (null == adCode) {
            onAdError(listener, bean, ZxAdError.AD_CODE_IS_NULL.code, ZxAdError.AD_CODE_IS_NULL.msg);
            return AdRequest.DEFAULT_IMPL;
        }

        SourceType sourceType = adGroup.sourceType;
        bean.mAdGroup = adGroup;
        bean.mAdCode = adCode;
        if (sourceType == SourceType.SDK) {
            // 6.获取广告ID
            List<String> adSlotIds = adGroup.getSlotId(adCode, adSlot, adConfig.isHorizontal());

            // The slot id and channel are written to the bean before the empty check, so an
            // AD_CODE_ID_IS_EMPTY event still carries them.
            bean.mAdSlotId = UnionAdSdk.getInstance().getSlotId(adSlotIds);
            bean.mAdChannel = AdChannel.from(adCode).name();
            if (null == adSlotIds || adSlotIds.isEmpty()) {
                onAdError(listener, bean, ZxAdError.AD_CODE_ID_IS_EMPTY.code, ZxAdError.AD_CODE_ID_IS_EMPTY.msg);
                return AdRequest.DEFAULT_IMPL;
            }

            adConfig.setSlotIds(adSlotIds);
            // The request count for this slot and code is stored on the config for the concrete
            // loader.
            int requestTimes = AdLoaderHelper.getInstance().getRequestTimes(adSlot, adCode);
            Logger.d("ZxAdLogger", "load ad slot : " + adSlot + " requestTimes : " + requestTimes + " retry : " + retry + " skip : " + skip + " requestId : " + bean.adRequestId);
            adConfig.setAdRequestTimes(requestTimes);
            adConfig.setAdGroup(adGroup);

            AdFormat type = adConfig.getType();
            // 7.获取AdLoader
            IAdLoader adLoader = UnionAdSdk.getInstance().getAdLoader(sourceType, adCode, type);
            AdListenerWrapper listenerWrapper = null;
            if (null != adLoader) {
                // Types without a case here, such as MIX, leave listenerWrapper null and end in
                // AD_LOADER_IS_NULL.
                switch (adConfig.getType()) {
                    case FEED:
                        //8.1 feed类型
                        listenerWrapper = new ZXFeedAdListenerWrapper(adConfig);
                        break;
                    case VIDEO:
                        listenerWrapper = new ZXRewardVideoAdListenerWrapper(adConfig);
                        break;
                    case BANNER://8.2 banner类型
                        listenerWrapper = new ZXBannerAdListenerWrapper(adConfig);
                        break;
                    case SPLASH://8.3 splash
                        listenerWrapper = new ZXSplashAdListenerWrapper(adConfig);
                        break;
                    case INTERACTION://8.4 插屏广告
                        listenerWrapper = new ZXInteractionAdListenerWrapper(adConfig);
                        break;
                    case FULLSCREEN_VIDEO://8.5 全屏视频广告
                        listenerWrapper = new ZXFullScreenVideoAdListenerWrapper(adConfig);
                        break;
                    default:
                        break;
                }
            }
            if (null == adLoader || null == listenerWrapper) {
                onAdError(listener, bean, ZxAdError.AD_LOADER_IS_NULL.code, ZxAdError.AD_LOADER_IS_NULL.msg);
                return AdRequest.DEFAULT_IMPL;
            }
            // Wraps only a plain listener; when the config already holds a wrapper, as on a reload
            // through it, the new wrapper is dropped so events are not recorded twice.
            if (!(listener instanceof AdListenerWrapper)) {
                listenerWrapper.setListener(listener);
                adConfig.setListener(listenerWrapper);
            }
            return adLoader.load(adConfig);
        } else if (adConfig.getType() == AdFormat.SPLASH) {
            // 自有开屏广告：由 SelfSplashAdLoader 展示分组里的 firstScreenAds
            adConfig.setAdGroup(adGroup);
            if (!(listener instanceof AdListenerWrapper)) {
                AdListenerWrapper listenerWrapper = new ZXSplashAdListenerWrapper(adConfig);
                listenerWrapper.setListener(listener);
                adConfig.setListener(listenerWrapper);
            }
            return UnionAdSdk.getInstance().getAdLoader(sourceType, adCode, AdFormat.SPLASH).load(adConfig);
        } else {
            onAdError(listener, bean, ZxAdError.AD_NO_SUPPORT.code, ZxAdError.AD_NO_SUPPORT.msg);
            return AdRequest.DEFAULT_IMPL;
        }
    }

    /**
     * 当AdListener不是AdListenerWrapper类型时，没有做统计，需要补上
     */
    private static void onAdError(AdListener listener, EventBean bean, int code, String msg) {
        // An AdListenerWrapper records ad_error itself in onAdRequestError, so the event is built
        // here only for plain listeners, always with request type 0. The listener receives a null
        // AdRequest.
        if (!(listener instanceof AdListenerWrapper)) {
            Map<String, String> extra = new HashMap<>();
            extra.put("ad_error_code", String.valueOf(code));
            extra.put("ad_error_msg", msg);
            extra.put("ad_request_type", String.valueOf(0));
            bean.onEvent(extra, "ad_error");
        }
        if (null != listener) {
            listener.onAdRequestError(code, msg, null);
        }
    }
}
