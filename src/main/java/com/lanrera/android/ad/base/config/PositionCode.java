/*
 * Lists the ad positions that config entries are matched against, since AdRuleConfigManager
 * compares each entry's positionCode to these constants with ==. Each constant maps to a display
 * slot through convert2AdSlot.
 */
package com.lanrera.android.ad.base.config;

import com.lanrera.android.ad.base.ZxAdSlot;

public enum PositionCode {
    first,
    /**
     * AdRuleConfigManager reads this position to decide whether info-flow ads are free.
     */
    interstitial,
    chapter_end_interstitial,
    reward_video,
    chapter_end,
    credit_earn,
    reader_credit_earn,
    get_read_time,
    free_interstitial,
    reader_bottom_banner,
    reader_bottom_banner_local,//前端本地生成模板
    permanent_free_feed,//信息流广告永久免广告
    permanent_free_feed_page,//信息流外流广告永久免广告开关
    ad_task_reward,//广告任务页
    ad_task_read,//阅读获得时长广告任务
    ad_task,//签到广告任务
    ad_bookshelf_top_banner,
    ad_float_widget,
    ad_float_dialog,//悬浮窗广告
    fullscreen_video,//高清专区全屏广告
    reader_pop_splash,//阅读器插屏广告
    ad_task_splash,//开屏广告任务-打开应用获得时长
    ad_task_read_splash;//开屏广告任务-阅读获得时长

    /**
     * Every constant declared here has its own case, so the default null is reached only if a
     * constant is added without a matching case. The names do not map one-to-one, for example
     * interstitial maps to FEED and first maps to SPLASH.
     */
    public ZxAdSlot convert2AdSlot() {
        switch (this) {
            case first:
                return ZxAdSlot.SPLASH;
            case interstitial:
                return ZxAdSlot.FEED;
            case chapter_end_interstitial:
                return ZxAdSlot.CHAPTER_END_FEED;
            case reward_video:
                return ZxAdSlot.REWARD_VIDEO;
            case chapter_end:
                return ZxAdSlot.CHAPTER_END;
            case credit_earn:
                return ZxAdSlot.CREDIT_EARN;
            case reader_credit_earn:
                return ZxAdSlot.READER_CREDIT_EARN;
            case get_read_time:
                return ZxAdSlot.GET_READ_TIME;
            // The free variant maps to FREE_FEED, a slot separate from the plain interstitial
            // FEED.
            case free_interstitial:
                return ZxAdSlot.FREE_FEED;
            case reader_bottom_banner:
                return ZxAdSlot.READER_BOTTOM_BANNER;
            case reader_bottom_banner_local:
                return ZxAdSlot.READER_BOTTOM_BANNER_LOCAL;
            case permanent_free_feed:
                return ZxAdSlot.PERMANENT_FREE_FEED;
            case permanent_free_feed_page:
                return ZxAdSlot.PERMANENT_FREE_FEED_PAGE;

            case ad_task_reward:
                return ZxAdSlot.AD_TASK_REWARD;
            case ad_task_read:
                return ZxAdSlot.AD_TASK_READ;
            case ad_task:
                return ZxAdSlot.AD_TASK;
            case ad_task_splash:
                return ZxAdSlot.AD_TASK_SPLASH;
            case ad_task_read_splash:
                return ZxAdSlot.AD_TASK_READ_SPLASH;
            case ad_bookshelf_top_banner:
                return ZxAdSlot.AD_BOOKSHELF_TOP_BANNER;
            case ad_float_widget:
                return ZxAdSlot.AD_FLOAT_WIDGET;
            case fullscreen_video:
                return ZxAdSlot.FULLSCREEN_VIDEO;
            case reader_pop_splash:
                return ZxAdSlot.READER_POP_SPLASH;
            case ad_float_dialog:
                return ZxAdSlot.AD_FLOAT_DIALOG;
            // Callers must handle null here if a new constant has no case.
            default:
                return null;
        }
    }
}
