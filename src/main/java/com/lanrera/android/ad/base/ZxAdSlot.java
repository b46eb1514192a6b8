/*
 * Lists the app's own ad slots and maps each one to the PositionCode used by the rule
 * configuration. Callers hold a ZxAdSlot and call convert2PositionCode to find the matching rule
 * set. Most names carry over directly. The feed slots are the exception, since FEED,
 * CHAPTER_END_FEED and FREE_FEED map to the interstitial codes, and SPLASH maps to first.
 */
package com.lanrera.android.ad.base;

import com.lanrera.android.ad.base.config.PositionCode;

/**
 * 广告位置
 */

public enum ZxAdSlot {
    /**
     * 闪屏广告
     */
    SPLASH,
    /**
     * 激励视频广告
     */
    REWARD_VIDEO,
    /**
     * 信息流广告
     */
    FEED,
    /**
     * 章节末信息流
     */
    CHAPTER_END_FEED,
    /**
     * 章节末尾广告，不是信息流.
     */
    CHAPTER_END,
    /**
     * 赚积分金额信息流
     */
    CREDIT_EARN,
    /**
     * 阅读器赚积分Feed流
     */
    READER_CREDIT_EARN,
    /**
     * 获取阅读时长
     */
    GET_READ_TIME,
    /**
     * 书架免费阅读Feed
     */
    FREE_FEED,
    /**
     * 阅读器底部Banner广告
     */
    READER_BOTTOM_BANNER,
    /**
     * 阅读器底部Banner广告，本地投放.
     */
    READER_BOTTOM_BANNER_LOCAL,
    /**
     * 书城永久免费Feed
     */
    PERMANENT_FREE_FEED,
    /**
     * 书城永久免费 页面 Feed
     */
    PERMANENT_FREE_FEED_PAGE,
    /**
     * 广告任务feed流 领现金
     */
    AD_TASK_REWARD,
    /**
     * 广告任务feed流 阅读续期
     */
    AD_TASK_READ,
    /**
     * 广告任务feed流 看视频
     */
    AD_TASK,
    /**
     * 书架顶部banner广告
     */
    AD_BOOKSHELF_TOP_BANNER,
    /**
     * 书架悬浮DISPLAY广告
     */
    AD_FLOAT_WIDGET,
    /**
     * 挽留弹窗点击显示的广告
     */
    AD_FLOAT_DIALOG,
    /**
     * 全屏视频.
     */
    FULLSCREEN_VIDEO,
    /**
     * 阅读器点阅读弹起的闪屏
     */
    READER_POP_SPLASH,

    /**
     * 广告任务闪屏 领现金
     */
    AD_TASK_SPLASH,

    /**
     * 广告任务闪屏 看视频
     */
    AD_TASK_READ_SPLASH;

    /**
     * Every one of the 23 constants has its own case, so the default branch returns null only when
     * a constant is added without a matching case. A caller that does not check for null will then
     * fail on that new slot, so each new constant needs a case here as well.
     */
    public PositionCode convert2PositionCode() {
        // Switching on this keeps the mapping in one place. FEED yields PositionCode.interstitial,
        // and AD_TASK_READ_SPLASH yields ad_task_read_splash.
        switch (this) {
            case SPLASH:
                return PositionCode.first;
            case REWARD_VIDEO:
                return PositionCode.reward_video;
            case FEED:
                return PositionCode.interstitial;
            case CHAPTER_END:
                return PositionCode.chapter_end;
            case CREDIT_EARN:
                return PositionCode.credit_earn;
            case READER_CREDIT_EARN:
                return PositionCode.reader_credit_earn;
            case GET_READ_TIME:
                return PositionCode.get_read_time;
            case CHAPTER_END_FEED:
                return PositionCode.chapter_end_interstitial;
            case FREE_FEED:
                return PositionCode.free_interstitial;
            case READER_BOTTOM_BANNER:
                return PositionCode.reader_bottom_banner;
            case READER_BOTTOM_BANNER_LOCAL:
                return PositionCode.reader_bottom_banner_local;
            case PERMANENT_FREE_FEED:
                return PositionCode.permanent_free_feed;
            case PERMANENT_FREE_FEED_PAGE:
                return PositionCode.permanent_free_feed_page;
            case AD_TASK_REWARD:
                return PositionCode.ad_task_reward;
            case AD_TASK:
                return PositionCode.ad_task;
            case AD_TASK_READ:
                return PositionCode.ad_task_read;
            case AD_BOOKSHELF_TOP_BANNER:
                return PositionCode.ad_bookshelf_top_banner;
            case AD_FLOAT_WIDGET:
                return PositionCode.ad_float_widget;
            case AD_FLOAT_DIALOG:
                return PositionCode.ad_float_dialog;
            case FULLSCREEN_VIDEO:
                return PositionCode.fullscreen_video;
            case READER_POP_SPLASH:
                return PositionCode.reader_pop_splash;
            case AD_TASK_SPLASH:
                return PositionCode.ad_task_splash;
            case AD_TASK_READ_SPLASH:
                return PositionCode.ad_task_read_splash;
            default:
                return null;
        }
    }
}
