/*
 * Holds a single string key/value pair for ad configuration, together with the constant key names
 * the configuration uses. Slot-id keys follow the pattern <prefix>SlotIdArray, with a
 * <prefix>SlotIdHorizontalArray variant. Weight keys end in Rate and pair with per-format slot
 * arrays for feed, video feed, splash and interaction. toString prints both fields quoted.
 */
package com.lanrera.android.ad.base.config;

public class Attr {
    /**
     * This key has no per-source prefix, unlike the slot-id and rate keys.
     */
    public static final String KEY_FREQUENCY = "frequency";
    public static final String KEY_SELF_SLOT_ID = "selfSlotId";
    /**
     * The slot-id keys come in matching pairs, a plain array and a horizontal array for each
     * prefix.
     */
    public static final String KEY_BIRD_SLOT_ID = "birdSlotIdArray";
    public static final String KEY_BIRD_SLOT_ID_HORIZONTAL = "birdSlotIdHorizontalArray";
    public static final String KEY_FISH_SLOT_ID = "fishSlotIdArray";
    public static final String KEY_FISH_SLOT_ID_HORIZONTAL = "fishSlotIdHorizontalArray";
    public static final String KEY_GDT_SLOT_ID = "gdtSlotIdArray";
    public static final String KEY_GDT_SLOT_ID_HORIZONTAL = "gdtSlotIdHorizontalArray";
    public static final String KEY_KS_SLOT_ID = "ksSlotIdArray";
    public static final String KEY_KS_SLOT_ID_HORIZONTAL = "ksSlotIdHorizontalArray";
    public static final String KEY_TT_SLOT_ID = "ttSlotIdArray";
    public static final String KEY_TT_SLOT_ID_HORIZONTAL = "ttSlotIdHorizontalArray";
    public static final String KEY_WY_SLOT_ID = "wySlotIdArray";
    public static final String KEY_WY_SLOT_ID_HORIZONTAL = "wySlotIdHorizontalArray";
    public static final String KEY_VIVO_SLOT_ID = "vivoSlotIdArray";
    public static final String KEY_VIVO_SLOT_ID_HORIZONTAL = "vivoSlotIdHorizontalArray";
    public static final String KEY_MZ_SLOT_ID = "mzSlotIdArray";
    public static final String KEY_MZ_SLOT_ID_HORIZONTAL = "mzSlotIdHorizontalArray";
    /**
     * The horizontal jn key is declared before its plain counterpart, but the value still follows
     * the shared naming pattern.
     */
    public static final String KEY_JN_SLOT_ID_HORIZONTAL = "jnSlotIdHorizontalArray";

    public static final String KEY_JN_SLOT_ID = "jnSlotIdArray";

    public static final String KEY_ZX_SLOT_ID = "zxSlotIdArray";

    public static final String KEY_ZX_SLOT_ID_HORIZONTAL = "zxSlotIdHorizontalArray";

    public static final String BIRD_FEED_SLOT_IDS = "birdFeedSlotIdArray";

    // 自有广告渲染
    public static final String ZX_FEED_SLOT_IDS = "zxFeedSlotIdArray";

    // 穿山甲视频流广告渲染
    public static final String TT_RENDER_RATE = "ttRenderRate";
    /**
     * The render slot array pairs with the render rate above it.
     */
    public static final String TT_RENDER_SLOT_ID_ARRAY = "ttRenderSlotIdArray";

    // 穿山甲通用广告
    public static final String TT_SLOT_ID_ARRAY = "ttSlotIdArray";

    // 开屏
    public static final String TT_SPLASH_RATE = "ttSplashRate";
    //穿山甲开屏广告id
    public static final String TT_SPLASH_SLOT_IDS = "ttSplashSlotIdArray";
    // 广点通开屏广告id
    public static final String GDT_SPLASH_SLOT_IDS = "gdtSplashSlotIdArray";
    /**
     * The splash rates pair with the splash slot arrays of the same prefix.
     */
    public static final String GDT_SPLASH_RATE = "gdtSplashRate";
    public static final String FISH_SPLASH_SLOT_IDS = "fishSplashSlotIdArray";
    public static final String FISH_SPLASH_RATE = "fishSplashRate";

    // 穿山甲信息流广告位和权重
    public static final String TT_FEED_RATE = "ttFeedRate";
    public static final String TT_FEED_SLOT_IDS = "ttFeedSlotIdArray";
    // 广点通信息流广告位和权重
    public static final String GDT_FEED_RATE = "gdtFeedRate";
    public static final String GDT_FEED_SLOT_IDS = "gdtFeedSlotIdArray";
    // 快手信息流广告位和权重
    public static final String KS_FEED_RATE = "ksFeedRate";
    public static final String KS_FEED_SLOT_IDS = "ksFeedSlotIdArray";
    // 网易信息流广告位和权重
    public static final String WY_FEED_RATE = "wyFeedRate";
    public static final String WY_FEED_SLOT_IDS = "wyFeedSlotIdArray";
    /**
     * These fish feed keys follow the same Rate and SlotIdArray pairing as the commented feed
     * groups above.
     */
    public static final String FISH_FEED_RATE = "fishFeedRate";
    public static final String FISH_FEED_SLOT_IDS = "fishFeedSlotIdArray";

    //视频信息流配置
    public static final String GDT_FEED_VIDEO_RATE = "gdtFeedVideoRate";
    public static final String GDT_FEED_VIDEO_SLOT_IDS = "gdtFeedVideoSlotIdArray";
    public static final String KS_FEED_VIDEO_RATE = "ksFeedVideoRate";
    public static final String KS_FEED_VIDEO_SLOT_IDS = "ksFeedVideoSlotIdArray";
    public static final String TT_FEED_VIDEO_RATE = "ttFeedVideoRate";
    public static final String TT_FEED_VIDEO_SLOT_IDS = "ttFeedVideoSlotIdArray";
    public static final String WY_FEED_VIDEO_RATE = "wyFeedVideoRate";
    public static final String WY_FEED_VIDEO_SLOT_IDS = "wyFeedVideoSlotIdArray";

    //全屏视频广告
    public static final String GDT_FULLSCREEN_VIDEO = "gdtFullScreenVideo";
    public static final String KS_FULLSCREEN_VIDEO = "ksFullScreenVideo";
    /**
     * Unlike the two keys above, this value has no source prefix.
     */
    public static final String WY_FULLSCREEN_VIDEO = "fullScreenVideo";

    //插全屏广告位和权重
    public static final String TT_INTERACTION_RATE = "ttInteractionRate";
    public static final String TT_INTERACTION_SLOT_IDS = "ttInteractionSlotIdArray";

    /**
     * The wy interaction keys pair a rate with a slot array, the same as the tt interaction keys.
     */
    public static final String WY_INTERACTION_RATE = "wyInteractionRate";
    public static final String WY_INTERACTION_SLOT_IDS = "wyInteractionSlotIdArray";
    /**
     * The fields are public and mutable, so any holder can change the pair after construction.
     */
    public String key;
    public String value;

    public Attr(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Attr{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
