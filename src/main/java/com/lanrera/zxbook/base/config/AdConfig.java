/*
 * Ad-related configuration entries. Each constant pairs a config key with a string default, and
 * every IConfig accessor forwards to a ConfigDelegate built in the constructor. Lookup and parsing
 * happen in that delegate, not here.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;

import java.lang.reflect.Type;

/**
 * Defaults are strings even for numbers. In 20 * 60 * 1000 + "" the multiplication binds tighter
 * than concatenation, giving "1200000", and 5 * 1000 + "" gives "5000".
 */
public enum AdConfig implements IConfig {
    //广告配置更新间隔
    AD_CONFIG_UPDATE_INTERVAL("adConfigUpdateInterval", 20 * 60 * 1000 + ""),
    //阅读器底部Banner广告重试间隔
    AD_READER_BOTTOM_BANNER_RETRY_INTERVAL("adReaderBottomBannerRetryInterval", 5 * 1000 + ""),
    //书架顶部Banner广告刷新间隔
    AD_BOOKSHELF_TOP_BANNER_INTERVAL("adBookshelfTopBannerInterval", 20 * 1000 + ""),
    //浮窗刷新间隔
    AD_FLOAT_WIDGET_INTERVAL("adFloatWidgetInterval", 20 * 1000 + ""),

    //阅读器插屏广告预加载间隔
    READER_INTERSTITIAL_AD_PREFETCH_INTERVAL("readerInterstitialAdPrefetchInterval", String.valueOf(2)),
    //阅读器窗口广告预加载间隔
    READER_WINDOW_AD_PREFETCH_INTERVAL("readerWindowAdPrefetchInterval", String.valueOf(2)),
    //阅读器开屏广告预加载间隔
    READER_WINDOW_SPLASH_AD_PREFETCH_INTERVAL("readerWindowSplashAdPrefetchInterval", String.valueOf(2)),
    //阅读器开屏广告预加载开关
    READER_WINDOW_SPLASH_AD_PREFETCH_ENABLE("readerWindowSplashAdPrefetchEnable", String.valueOf(0)),
    //标题
    TITLE("title", "看视频，免费领书币"),
    //间隔
    INTERVAL("interval", "5"),
    //广告领取描述提示
    FREE_AD_TIP("freeAdTip", "看视频免30分钟广告"),
    //底部间隔
    READER_BOTTOM_INTERVAL("readerBottomInterval", "30"),
    //按钮文字
    GAIN_READ_TIME_BTN_TEXT("gainReadTimeBtnText", "看视频领免费时长");

    /**
     * One delegate per constant, holding that constant's key and default.
     */
    private ConfigDelegate mConfigDelegate;

    /**
     * Passes this so the delegate knows which constant it serves.
     */
    AdConfig(String key, String defaultValue) {
        mConfigDelegate = new ConfigDelegate(this, key, defaultValue);
    }

    @Override
    public String getKey() {
        return mConfigDelegate.getKey();
    }

    @Override
    public String getDefaultValue() {
        return mConfigDelegate.getDefaultValue();
    }

    @Override
    public String getValue() {
        return mConfigDelegate.getValue();
    }

    @Override
    public int getIntValue() {
        return mConfigDelegate.getIntValue();
    }

    @Override
    public int getIntValue(int defaultValue) {
        return mConfigDelegate.getIntValue(defaultValue);
    }

    @Override
    public long getLongValue() {
        return mConfigDelegate.getLongValue();
    }

    @Override
    public long getLongValue(long defaultValue) {
        return mConfigDelegate.getLongValue(defaultValue);
    }

    @Override
    public boolean getBooleanValue() {
        return mConfigDelegate.getBooleanValue();
    }

    @Override
    public <T> T getObjectValue(Class<T> clazz) {
        return mConfigDelegate.getObjectValue(clazz);
    }

    @Override
    public <T> T getObjectValue(Type typeOfT) {
        return mConfigDelegate.getObjectValue(typeOfT);
    }
}
