/*
 * Holds a third-party SDK app id and name plus one list of slot ids for each ad slot kind. The
 * list of a slot kind is filled by its chainable add method and read back through
 * getDefaultSlotIdList. Each add method appends and returns this, so setup can be written as a
 * single chain. Ids keep the order in which they were added.
 */
package com.lanrera.android.ad.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置
 */
public class AdConfig {
    /**
     * Both start as empty strings rather than null, so the getters return a non-null value until a
     * setter stores null.
     */
    private String mAppId = "";
    private String mAppName = "";
    /**
     * The initial capacity of 2 is only a sizing hint; lists grow as needed, and add never checks
     * for duplicates, so adding the same id twice stores it twice.
     */
    private List<String> mSplashSlotIdList = new ArrayList<>(2);
    private List<String> mFeedSlotIdList = new ArrayList<>(2);
    private List<String> mFeedHorizontalSlotIdList = new ArrayList<>(2);
    private List<String> mChapterEndFeedSlotIdList = new ArrayList<>(2);
    private List<String> mChapterEndFeedHorizontalSlotIdList = new ArrayList<>(2);
    private List<String> mRewardVideoSlotIdList = new ArrayList<>(2);
    private List<String> mChapterEndIdList = new ArrayList<>(2);
    private List<String> mCreditEarnIdList = new ArrayList<>(2);
    private List<String> mReaderCreditEarnIdList = new ArrayList<>(2);
    private List<String> mGetReadTimeIdList = new ArrayList<>(2);
    private List<String> mFreeFeedSlotIdList = new ArrayList<>(2);
    private List<String> mReaderBottomBannerIdList = new ArrayList<>(2);
    private List<String> mPermanentFreeFeedIdList = new ArrayList<>(2);
    private List<String> mPermanentFreeFeedHorizontalIdList = new ArrayList<>(2);
    private List<String> mFullScreenVideoSlotIdList = new ArrayList<>(2);

    /**
     * Returns the internal list itself, so a caller that modifies it changes this config. Only
     * FEED, CHAPTER_END_FEED and PERMANENT_FREE_FEED read isLandscape; for example FEED with
     * isLandscape true returns the ids given to addFeedHorizontalSlotId, and with false those
     * given to addFeedSlotId. A null slot throws NullPointerException in the switch.
     */
    public List<String> getDefaultSlotIdList(ZxAdSlot slot, boolean isLandscape) {
        switch (slot) {
            case REWARD_VIDEO:
                return mRewardVideoSlotIdList;
            case SPLASH:
                return mSplashSlotIdList;
            case FEED:
                return isLandscape ? mFeedHorizontalSlotIdList : mFeedSlotIdList;
            case CHAPTER_END_FEED:
                return isLandscape ? mChapterEndFeedHorizontalSlotIdList : mChapterEndFeedSlotIdList;
            case CHAPTER_END:
                return mChapterEndIdList;
            case CREDIT_EARN:
                return mCreditEarnIdList;
            case READER_CREDIT_EARN:
                return mReaderCreditEarnIdList;
            case GET_READ_TIME:
                return mGetReadTimeIdList;
            case FREE_FEED:
                return mFreeFeedSlotIdList;
            case READER_BOTTOM_BANNER:
                return mReaderBottomBannerIdList;
            case PERMANENT_FREE_FEED:
                return isLandscape ? mPermanentFreeFeedHorizontalIdList : mPermanentFreeFeedIdList;
            case FULLSCREEN_VIDEO:
                return mFullScreenVideoSlotIdList;
            default:
                // Slot kinds without a case get a new empty list on every call, so anything added
                // to it is lost.
                return new ArrayList<>();
        }
    }

    /**
     * Fills the portrait list for PERMANENT_FREE_FEED; the landscape list is filled separately by
     * addPermanentFreeFeedHorizontalId.
     */
    public AdConfig addPermanentFreeFeedId(String id) {
        mPermanentFreeFeedIdList.add(id);
        return this;
    }

    public AdConfig addPermanentFreeFeedHorizontalId(String id) {
        mPermanentFreeFeedHorizontalIdList.add(id);
        return this;
    }

    public AdConfig addReaderBottomBannerId(String id) {
        mReaderBottomBannerIdList.add(id);
        return this;
    }

    public AdConfig addFreeFeedSlotId(String id) {
        mFreeFeedSlotIdList.add(id);
        return this;
    }

    /**
     * 章节尾feed 代码位ID
     */
    public AdConfig addChapterEndFeedSlotId(String id) {
        mChapterEndFeedSlotIdList.add(id);
        return this;
    }

    /**
     * 章节尾部横向广告
     */
    public AdConfig addChapterEndFeedHorizontalSlotId(String id) {
        mChapterEndFeedHorizontalSlotIdList.add(id);
        return this;
    }

    public AdConfig addReaderCreditEarnId(String id) {
        mReaderCreditEarnIdList.add(id);
        return this;
    }

    public AdConfig addGetReadTimeId(String id) {
        mGetReadTimeIdList.add(id);
        return this;
    }

    public AdConfig addChapterEndId(String id) {
        mChapterEndIdList.add(id);
        return this;
    }

    public AdConfig addCreditEarnId(String id) {
        mCreditEarnIdList.add(id);
        return this;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * 第三方广告SDK对应的AppId
     */
    public AdConfig setAppId(String appId) {
        this.mAppId = appId;
        return this;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * 第三方广告SDK对应的AppName
     */
    public AdConfig setAppName(String appName) {
        this.mAppName = appName;
        return this;
    }

    /**
     * 闪屏广告代码位ID
     */
    public AdConfig addSplashSlotId(String id) {
        mSplashSlotIdList.add(id);
        return this;
    }

    /**
     * feed 代码位ID
     */
    public AdConfig addFeedSlotId(String id) {
        mFeedSlotIdList.add(id);
        return this;
    }

    /**
     * 横向feed 代码位ID
     */
    public AdConfig addFeedHorizontalSlotId(String id) {
        mFeedHorizontalSlotIdList.add(id);
        return this;
    }

    /**
     * 激励视频 代码位ID
     */
    public AdConfig addRewardVideoSlotId(String id) {
        // Read back for the REWARD_VIDEO slot, which ignores orientation.
        mRewardVideoSlotIdList.add(id);
        return this;
    }

    /**
     * 全屏视频广告 id
     */
    public AdConfig addFullScreenVideoSlotId(String id) {
        // Read back for FULLSCREEN_VIDEO, which ignores orientation.
        mFullScreenVideoSlotIdList.add(id);
        return this;
    }
}
