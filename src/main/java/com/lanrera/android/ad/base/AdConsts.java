/*
 * Groups constants shared across the ad module: channel code strings, ad source labels, default
 * position codes, log tags, frequency key names, and nested tables of error messages and error
 * codes. It contains no logic; other code compares against or logs these values.
 */
package com.lanrera.android.ad.base;

public class AdConsts {

    /**
     * 第三方广点通的广告编码标识
     */
    public static final String AD_CODE_GDT = "GDT";

    /**
     * 第三方穿山甲的广告编码标识
     */
    public static final String AD_CODE_CSJ = "CSJ";

    /**
     * 第三方网易的广告编码标识
     */
    public static final String AD_CODE_WY = "WY";

    /**
     * 第三方魅族标识
     */
    public static final String AD_CODE_MZ = "MZ";

    /**
     * Follows the same pattern as the other AD_CODE constants, whose string value equals the part
     * of the name after AD_CODE_.
     */
    public static final String AD_CODE_JN = "JN";

    /**
     * 自有广告
     */
    public static final String AD_SOURCE_SELF = "SELF";

    /**
     * 第三方广告渠道
     */
    public static final String AD_SOURCE_THIRD_SDK = "SDK";

    /**
     * 默认闪屏广告位编码
     */
    public static final String SPLASH_POS_CODE = "first";

    /**
     * 默认章节尾部广告位编码
     */
    public static final String CHAPTER_END_POS_CODE = "chapter_end";

    /**
     * 阅读页插屏广告位编码
     */
    public static final String READER_POS_CODE = "interstitial";

    /**
     * 激励视频广告位编码
     */
    public static final String REWARD_VIDEO_POS_CODE = "reward_video";

    /**
     * AdListenerWrapper and AdLoader pass the literal "ZxAdLogger" instead of AD_TAG, so changing
     * AD_TAG alone does not change the tag on their log lines.
     */
    public static final String AD_TAG = "ZxAdLogger";
    public static final String AD_DOWNLOAD_TAG = "ZxAdDownload";
    public static final String AD_CHANNEL_FREQUENCY = "channel_frequency";
    public static final String AD_FREQUENCY = "frequency";
    public static final String MZ_STAT_TAG = "MzStat";

    /**
     * Messages are snake_case identifiers rather than readable text.
     */
    public static class ErrorMsg {
        public static final String NO_AD_INFO_ERROR = "no_ad_info_error";
        public static final String TT_REWARD_VIDEO_ERROR = "tt_reward_video_error";
        public static final String WY_UNKNOWN_ERROR = "wy_unknown_error";
        public static final String GDT_UNKNOWN_ERROR = "gdt_unknown_error";
        public static final String AD_RENDER_ERROR = "ad_render_error";
        public static final String AD_PARSE_ERROR = "ad_parse_error";
        public static final String SELF_FIRSTSCREENAD_IS_NULL = "self_first_screen_ad_is_null";
    }

    /**
     * Every code is negative. Most fall in the range -3000 to -3017, and AD_FREE uses -3010 in the
     * middle of that sequence, so a new code must not reuse an existing value. The failure paths
     * in AdLoader take their codes from ZxAdError, not from this table.
     */
    public static class ErrorCode {
        public static final int AD_FREE = -3010;
        public static final int COMMON_ERROR = -2000;
        public static final int ERROR_FISH_CODE_PARSE_ERROR = -8000;
        /**
         * Sits next to the -8000 parse code, and pairs with the render and parse messages in
         * ErrorMsg.
         */
        public static final int ERROR_CODE_RENDER_ERROR = -8001;
        public static final int ERROR_SELF_SPLASH_AD = -3017;
        public static final int ERROR_MZ_SPLASH_AD = -7000;
        public static final int ERROR_WY_ERROR_UNKNOWN = -3016;
        public static final int ERROR_NO_AD_PROVIDER = -3000;
        public static final int ERROR_NO_AD_GROUP_DATA = -3001;
        public static final int ERROR_GLIDE_LOAD_IMG = -3003;
        public static final int ERROR_NO_AD_INFO_DATA = -3004;
        public static final int ERROR_NO_FIRST_SCREEN_DATA = -3002;
        public static final int ERROR_TT_AD_NO_INIT = -3005;
        public static final int ERROR_TT_REWARD_VIDEO = -3006;
        public static final int ERROR_AD_INFO_EMPTY = -3007;
        public static final int ERROR_GDT_AD_ACTIVITY_NULL = -3008;
        public static final int ERROR_WY_AD_NO_INIT = -3009;
        public static final int ERROR_CONFIG_EMPTY = -3011;
        public static final int ERROR_NO_FIND_AD_SLOT = -3012;
        public static final int ERROR_NO_FIND_MATCH_AD = -3013;
        public static final int ERROR_GDT_ERROR_NULL = -3014;
        public static final int ERROR_GDT_ERROR_UNKNOWN = -3015;
    }
}
