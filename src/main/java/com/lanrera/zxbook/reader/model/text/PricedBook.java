/*
 * Adds price, subscription, source URL and expiry state to a chapter node of an online book. A
 * nonzero price drives both isCharged and isDiscountApplicable. Expiry is measured against the
 * ElapsedTimeUtil clock, not wall time.
 */
package com.lanrera.zxbook.reader.model.text;

import com.lanrera.zxbook.utils.ElapsedTimeUtil;

/**
 * 带有价格信息的小说
 */
public abstract class PricedBook extends OnlineBookRoot {

    private int price;
    private boolean subscribed;
    private String sourceUrl;
    /**
     * Zero or negative disables expiry in isExpired.
     */
    private long expireTime;

    /**
     * 获取小说价格
     */
    public final int getPrice() {
        return price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    /**
     * 是否已订阅
     */
    public final boolean isSubscribed() {
        return subscribed;
    }

    public final void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * @param expireTime 小说在系统启动后的过期时间
     * @see com.lanrera.zxbook.utils.ElapsedTimeUtil#getElapsedTime()
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * 是否已过期
     */
    public boolean isExpired() {
        // Expired once the clock passes a positive deadline: expireTime 5000 with elapsed time
        // 6000 is expired, while expireTime 0 never is.
        return expireTime > 0 && expireTime < ElapsedTimeUtil.getElapsedTime();
    }

    /**
     * 获取来源URL
     */
    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public boolean isCharged() {
        // Any nonzero price counts, negative values included.
        return price != 0;
    }

    /** The loaded text is only a preview (see ChapterTextProcessor), so the chapter is still to be bought. */
    public boolean needBuy() {
        return isSubscribed();
    }

    public boolean isDiscountApplicable() {
        return price != 0 && isLoaded() && isSubscribed();
    }
}
