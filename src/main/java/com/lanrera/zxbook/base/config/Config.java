/*
 * Declares every remote system setting as an enum constant that pairs a server key with a local
 * default. Each constant reads its values through its own ConfigDelegate. All typed getters
 * (string, int, long, boolean, object) forward to that delegate. Several defaults are JSON
 * documents, and the nested NetworkTips and FreeTips classes mirror their field names so
 * getObjectValue can be given those classes.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.android.config.ConfigDelegate;
import com.lanrera.android.config.IConfig;

import java.lang.reflect.Type;

public enum Config implements IConfig {

    /**
     * Deprecated keys and their V6 counterparts are separate settings with separate defaults, and
     * reading one never falls back to the other.
     */
    @Deprecated
    FAQ_URL("faqUrl", "http://res.reader.example/cbook_h5/faq.html"),
    FAQ_URL_V6("faqUrlV6", "https://res.reader.example/cbook_h5/faq_v6.html"),
    @Deprecated
    CBOOK_ABOUT_URL("cbookAboutUrl", "https://res.reader.example/cbook_h5/zbook_about.html"),
    CBOOK_ABOUT_URL_V6("cbookAboutUrlV6", "https://res.reader.example/cbook_h5/zbook_about_v6.html"),
    @Deprecated
    ABOUT_URL("aboutUrl", "http://res.reader.example/cbook_h5/cbook_about.html"),
    ABOUT_URL_V6("aboutUrlV6", "https://res.reader.example/cbook_h5/cbook_about_v60502.html"),
    CREDIT_ABOUT_URL("creditAboutUrl", "http://res.reader.example/cbook_h5/cbook_coinExplanation.html"),
    RECHARGE_TIPS("rechargeTips", ""),
    COUPONS_URL("couponsUrl", "http://res.reader.example/cbook_h5/my-coupons/pages/my-coupons.html"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT("bindAccountAwardCreditsGift", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX("bindAccountAwardCreditsGiftWx", "0"),
    BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE("bindAccountAwardCreditsGiftPhone", "0"),
    /**
     * String.valueOf(0) yields "0", so this default equals a literal "0"; the same holds for the
     * other String.valueOf defaults below.
     */
    CHECK_CYCLE("checkCycle", String.valueOf(0)),
    /**
     * This constant has a null default rather than a string, so code reading it must handle a null
     * value.
     */
    BATCH_DISCOUNT("batchDiscount", null),
    USE_ZX_STATS("useZxEventV2", Boolean.FALSE.toString()),
    ENABLE_ACTIVATE("enableActivate", Boolean.FALSE.toString()),
    /**
     * The default is a JSON object keyed by version string, stored as one escaped string like
     * every other default.
     */
    ACTIVATE_WHITE_LIST("activateWhiteList", "{\"1.2.5\":\"bc484508c39ece1f3c59340cca444c75\",\"1.2.6\":\"e5858a85aa4ad52fd057a869eaf3872d\"}"),
    FUSER_HOST("fuserHost", "https://share.reader.example/"),
    CBOOK_HOST("cbookHost", "https://api.reader.example/"),
    //当当配置
    DANG_DANG_CONFIG("dangdangConfig", "{\"dangdang_cert_url\":\"http://distribute.dangdang.com/open-api/v1/media/cert\",\"dangdang_book_url\":\"http://distribute.dangdang.com/open-api/v1/media/ebook\",\"dangdang_api_env\":\"prd\"}"),
    /**
     * TTS插件下载地址，V4的tts插件
     */
    TTS_PLUGIN_DOWNLOAD_URL("ttsPluginDownloadUrlV4", "{\"downloadUrl\":\"https://res-prod.reader.example/common/file/bdtts-v4.zip\",\"md5\":\"7bafe51c657a11df45febda782234565\",\"size\":\"5.4\"}"),
    /**
     * 字体列表
     */
    FONT_LIST("fontList", "{\"license\":{\"name\":\"开源字体授权条款\",\"url\":\"https://opensource.org/licenses/OFL-1.1\"},\"fonts\":[{\"name\":\"思源黑体\",\"download\":\"http://res-dev.reader.example/image/common/4bf258e4fc46ebec0711833d027dae88.otf\",\"md5\":\"4bf258e4fc46ebec0711833d027dae88\",\"size\":\"8.0 M\"},{\"name\":\"思源宋体\",\"download\":\"http://res-dev.reader.example/image/common/85b46b6b572227c208a4eba3df56a3eb.otf\",\"md5\":\"85b46b6b572227c208a4eba3df56a3eb\",\"size\":\"12.1 M\"}]}"),
    //下架提示
    BUY_DISABLE_TIPS("buyDisableTips", "因版权方要求，本书已下架，暂不提供后续阅读"),
    SAME_ACTIVITY_MAX_SIZE("sameActivityMaxSize", String.valueOf(5)),
    //在后台超过多久才全屏广告
    BACKGROUND_TIME_TO_SHOW_SPLASH("backgroundTimeToShowSplash", String.valueOf(5 * 60 * 1000)),

    //用户中心的入口
    ENTRY_IN_USER_CENTER("entryInUserCenter", null),
    /**
     * Both user-center entries have null defaults rather than JSON text.
     */
    ENTRY_IN_USER_CENTER_V2("entryInUserCenterV2", null),

    // Sync Size Threshold
    SYNC_SIZE_THRESHOLD("userLocalBook.uploadSize.Threshold", String.valueOf(10)),

    CLOUD_SYNC_SERVICE_PROTOCOL("cloudSyncServiceProtocol", "https://res.reader.example/cbook_h5/cloudSyncServiceProtocol.html"),

    //app更新相关配置
    UPDATE_GRAY("upgradeGray", "true"), // 是否支持灰度升级

    /**
     * The begin/end pairs for the bill, read, general and homepage groups all default to "0", so
     * with no server value each range's begin equals its end.
     */
    CLIENT_BILL_WAKE_APP_TIME_RANG_BEGIN("clientBillWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_TIME_RANG_END("clientBillWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_BILL_WAKE_APP_SHOW_TIMES("clientBillWakeAppShowTimes", String.valueOf(0)),
    //弹窗总次数
    CLIENT_BILL_WAKE_APP_DIALOG_SHOW_TIMES("clientBillWakeAppDialogShowTimes", String.valueOf(0)),
    //弹窗默认文案
    CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC("clientBillWakeAppDialogDefaultDesc", "去追更小说APP看更多精彩小说哦!"),

    CLIENT_READ_WAKE_APP_TIME_RANG_BEGIN("clientReadWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_TIME_RANG_END("clientReadWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_CHAPTERS("clientReadWakeAppChapters", String.valueOf(0)),
    CLIENT_READ_WAKE_APP_DESC("clientReadWakeAppDesc", "去追更小说APP看更多精彩小说"),
    CLIENT_READ_WAKE_APP_SHOW_TIMES("clientReadWakeAppShowTimes", String.valueOf(0)),
    /**
     * The default JSON has "subsidy" and "free" objects, each with summary and highlight, which is
     * the shape FreeTips mirrors.
     */
    FREE_TIPS("freeTips", "{\"subsidy\":{\"summary\":\"本书为平台补贴图书，您可以免费阅读。为了给您提供全免费服务，内容中会出现少量广告。\",\"highlight\":\"感谢您支持正版~\"},\"free\":{\"summary\":\"本书为免费图书，您可以免费阅读。为了给您提供全免费服务，内容中会出现少量广告。\",\"highlight\":\"感谢您支持正版~\"}}"),

    CLIENT_WAKE_APP_TIME_RANG_BEGIN("clientWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_WAKE_APP_TIME_RANG_END("clientWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_WAKE_APP_CITY_BLACKLIST("clientWakeAppCityBlacklist", ""),

    CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_BEGIN("clientHomepageWakeAppTimeRangeBegin", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_TIME_RANG_END("clientHomepageWakeAppTimeRangeEnd", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_WAIT_TIMES("clientHomepageWakeAppWaitTimes", String.valueOf(0)),
    CLIENT_HOMEPAGE_WAKE_APP_TARGET_URI("clientHomepageWakeAppTargetUri", "/main"),

    EXCHANGE_SHOW_MODEL_LIST("exchangeShowModelList", ""),
    /**
     * These two flags hold the boolean text defaults "false" and "true", like USE_ZX_STATS and
     * ENABLE_ACTIVATE above.
     */
    REDEEM_MEIZU("redeemMeizu", "false"),
    REDEEM_CBOOK("redeemCbook", "true"),
    /**
     * The default JSON {"limit":5,...} gives NetworkTips.limit the value 5, with desc holding the
     * message text, when parsed into that class.
     */
    NO_NETWORK_TIPS("networkUnavailableTips", "{\"limit\":5,\"desc\":\"联网才能领取各种奖励哦！\"}"),
    BOOK_SHARE_URL("book_share_url", "https://res.reader.example/cbook_h5/app605-h5/pages/bookShare.html"),
    //各渠道是否是支持短视频
    NO_SUPPORT_VIDEO("notSupportVideo", ""),
    //各渠道是否是支持惠币
    NO_SUPPORT_WELFARE_COIN("notSupportWelfareCoin", ""),
    /**
     * 目录页 nav.xhtml 的正则表达式
     */
    EPUB_NAV_PAGE_REGEX("epubNavPageRegex", ".*Text/nav\\.xhtml"),

    /**
     * 版权页的正则表达式
     */
    EPUB_COPY_RIGHT_PAGE_REGEX("epubCopyRightPageRegex", ".*Text/copyrightpage.{0,15}\\.xhtml");

    /**
     * A fixed constant equal to SYNC_SIZE_THRESHOLD's default of 10; it does not follow the remote
     * value of that key.
     */
    public static final int SYNC_SIZE = 10;

    /**
     * Assigned once per constant in the enum constructor and never reassigned; it supplies the
     * key, the default and the value lookups for that constant.
     */
    private ConfigDelegate mConfigDelegate;

    /**
     * Hands the constant itself to the delegate along with its key and default. The constructor
     * runs for every constant, in declaration order, when the enum class initializes.
     */
    Config(String key, String defaultValue) {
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

    /**
     * Both overloads forward. The Type form serves generic targets such as a List of some class,
     * which a Class object cannot express.
     */
    @Override
    public <T> T getObjectValue(Class<T> clazz) {
        return mConfigDelegate.getObjectValue(clazz);
    }

    @Override
    public <T> T getObjectValue(Type type) {
        return mConfigDelegate.getObjectValue(type);
    }

    /**
     * Field names match the keys of NO_NETWORK_TIPS's default JSON: limit and desc.
     */
    public static class NetworkTips {
        public int limit;
        public String desc;
    }

    /**
     * Field names match FREE_TIPS's default JSON, and both branches share the Tip shape.
     */
    public static class FreeTips {
        public Tip subsidy;
        public Tip free;

        public static class Tip {
            public String summary;
            public String highlight;
        }
    }
}
