/*
 * Holds one catalog chapter row: its identity, name, price, purchase and download flags, display
 * state and reading position. needBuy weighs price, purchase, whole-book free status and an
 * optional ad unlock to decide whether the row is locked, while isFree looks only at price and the
 * book flag.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.award.AdAwardBean;

public class ChapterItem implements BaseItem {
    private long mId;
    private String mName;
    private long mPrice;
    public long mBookId;
    private boolean mIsBookFree;
    public boolean hasParchased;
    //章节内容是否下载到本地，初始化为false 当下载后设为true
    private boolean mDownload;
    private boolean mSelected;
    private boolean mHighLight;
    private boolean mShowDivider;
    private ReaderTheme mTheme;
    private ReadPosition mStartPosition;//章节起始位置
    public int mPageIndex;//页码
    public int mInBookIdx;//全书排序，从小到大表示从头到尾，排序值越小章节越靠前
    //广告书籍所使用的领取信息，当mPrice大于0，并且mAdAwardBean有值，并且未过期时，说明章节可以使用广告解锁
    private AdAwardBean mAdAwardBean;

    /**
     * Sets the download flag to the given value; setDownloadForLocal below can only set it to
     * true.
     */
    public void setDownloadByUid(boolean downloaded) {
        mDownload = downloaded;
    }

    public void setDownloadForLocal() {
        mDownload = true;
    }

    /**
     * 是否下载到本地
     */
    public boolean hasDownload() {
        return mDownload;
    }

    /**
     * 是否需要购买
     */
    public boolean needBuy() {
        // Any one of these three (purchased, zero price or a free book) makes the chapter readable
        // without buying.
        if (hasParchased || mPrice == 0 || isBookFree()) {//不用购买的三种情况
            return false;
        }
        // Only an award that is present and unexpired unlocks a priced chapter. For example, price
        // 30, not purchased, book not free and a valid award gives false; the same chapter with an
        // expired or null award gives true.
        if (mAdAwardBean != null && !mAdAwardBean.hasExpired()) {//有广告解锁信息，并且在有效期内
            return false;
        }
        return true;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * 是否免费
     */
    public boolean isFree() {
        // Unlike needBuy, this ignores purchase and ad awards, so a bought chapter with a price is
        // still not free.
        return mPrice == 0 || mIsBookFree;
    }

    /**
     * 是否书籍免费
     */
    public boolean isBookFree() {
        return mIsBookFree;
    }

    public void setBookFree(boolean bookFree) {
        mIsBookFree = bookFree;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    public long getPrice() {
        return mPrice;
    }

    public void setPrice(long price) {
        this.mPrice = price;
    }

    public long getId() {
        return mId;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public boolean isHighLight() {
        return mHighLight;
    }

    public void setHighLight(boolean highLight) {
        this.mHighLight = highLight;
    }

    public boolean isShowDivider() {
        return mShowDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.mShowDivider = showDivider;
    }

    public ReaderTheme getTheme() {
        return mTheme;
    }

    public void setCatalogTheme(ReaderTheme theme) {
        this.mTheme = theme;
    }

    public ReadPosition getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(ReadPosition startPosition) {
        this.mStartPosition = startPosition;
    }

    public AdAwardBean getAdAwardBean() {
        return mAdAwardBean;
    }

    /**
     * Returns this so the award can be set inside a chained call.
     */
    public ChapterItem setAdAwardBean(AdAwardBean adAwardBean) {
        this.mAdAwardBean = adAwardBean;
        return this;
    }
}
