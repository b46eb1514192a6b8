/*
 * Holds the shared string vocabulary for ad statistics. It has three groups: parameter keys
 * written into event maps, fallback and material values stored under those keys, and event names
 * passed separately as the event argument. EventBean.onEvent writes most of the keys; the request
 * type and error keys are not written there.
 */
package com.lanrera.android.ad.base.stats;

public class StatsConsts {

    // common
    public static final String PAGE_NAME = "page_name";
    public static final String SOURCE = "source";
    // config
    public static final String AD_CHANNEL = "ad_channel";
    /**
     * Slot and channel keys are filled from EventBean fields of the same meaning.
     */
    public static final String AD_SLOT = "ad_slot";
    public static final String AD_SLOT_ID = "ad_slot_id";

    // request params
    public static final String AD_REQUEST_COUNT = "ad_request_count";
    public static final String AD_REQUEST_SUCCESS_COUNT = "ad_request_success_count";

    /**
     * Resource and provider keys map to the ad id and provider fields on EventBean.
     */
    public static final String AD_RESOURCE_ID = "ad_resource_id";
    public static final String AD_API_PROVIDER_CODE = "ad_api_provider_code";
    public static final String AD_API_PROVIDER_ID = "ad_api_provider_id";

    public static final String AD_MATERIAL_TYPE = "ad_material_type";

    /**
     * These are values, not keys: placeholders for unknown channel, slot, slot id or page, and the
     * material kinds stored under AD_MATERIAL_TYPE.
     */
    public static final String CHANNEL_UNKNOWN = "channel_unknown"; //广告渠道未知
    public static final String AD_MATERIAL_TYPE_VIDEO = "video";//视频素材
    public static final String AD_MATERIAL_TYPE_GIF = "gif";    //gif素材
    public static final String AD_MATERIAL_TYPE_PIC = "pic";    //图片素材
    public static final String AD_MATERIAL_TYPE_PIC_TXT = "pic_txt";//图文素材

    /**
     * Page names, used as the value for PAGE_NAME.
     */
    public static final String PAGE_SPLASH = "splash";
    public static final String SLOT_UNKNOWN = "slot_unknown";
    public static final String SLOT_ID_UNKNOWN = "slot_id_unknown";
    public static final String PAGE_UNKNOWN = "page_unknown";
    public static final String PAGE_READER = "reader";
    public static final String PAGE_REWARD_VIDEO = "reward_video";
    //点击关闭广告事件
    public final static String CLICK_CLOSE_AD = "click_close_ad";

    // request type
    public static final int AD_REQUEST_TYPE_NORMAL = 0;
    /**
     * Request types are int codes, unlike the string keys around them; AD_REQUEST_TYPE is the key
     * name, not a code.
     */
    public static final int AD_REQUEST_TYPE_RETRY = 1;
    public static final int AD_REQUEST_TYPE_SKIP = 2;
    public static final String AD_REQUEST_TYPE = "ad_request_type";
    /**
     * Error keys are never filled by EventBean.onEvent, so callers must place them in the params
     * map they pass in.
     */
    public static final String AD_ERROR_CODE = "ad_error_code";
    public static final String AD_ERROR_MSG = "ad_error_msg";
    public final static String AD_STAGE = "ad_stage";
    public final static String AD_STRATEGY_ID = "ad_strategy_id";
    // 已曝光次数
    public final static String AD_STAGE_HAS_EXPOSED = "ad_stage_has_exposed";
    // 共曝光次数
    public final static String AD_STAGE_TOTAL_EXPOSED = "ad_stage_total_exposed";
    public final static String AD_REQUEST_ID = "ad_request_id";
    public final static String AD_RESPONSE_TIME = "ad_response_time";

    // 事件
    public static final String NO_AD = "no_ad";
    /**
     * Event names go in the eventName argument of onAdEvent rather than into the params map.
     */
    public static final String AD_ERROR = "ad_error";
    public static final String AD_SKIP = "ad_skip";
    public static final String AD_TIME_OUT = "ad_time_out";
    public static final String AD_REQUEST = "ad_request";
    public static final String AD_REQUEST_SUCCESS = "ad_request_success";
    public static final String AD_EXPOSED = "ad_exposed";
    public static final String AD_CLICKED = "ad_clicked";
    public static final String AD_CLOSE = "ad_close";
    public static final String AD_ADDED = "ad_added";
    public static final String AD_BTN_CLICKED = "ad_btn_clicked";
    public final static String AD_DOWNLOAD_FINISH = "ad_download_finish";
    // 激活
    public final static String AD_DOWNLOAD_INSTALLED = "ad_download_installed";
    public final static String AD_DOWNLOAD_USER_ACTIVE = "ad_download_user_active";

    // 视频统计
    public final static String AD_VIDEO_PLAY_START = "ad_video_play_start";
    /**
     * The reward video wrapper emits play start on exposure and play complete on video completion.
     */
    public final static String AD_VIDEO_PLAY_COMPLETE = "ad_video_play_complete";

    public final static String LOAD_AD = "load_ad";

}
