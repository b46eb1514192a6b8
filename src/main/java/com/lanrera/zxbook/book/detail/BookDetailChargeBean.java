/*
 * Plain data holder whose public fields are filled from JSON. The getters each expose a single
 * flag; only supportSubsidy combines the book's flag with the user's.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.user.account.UserInfo;

/**
 * A book's detail with its charge terms, as the book server sends it (cached as JSON by
 * BookManager; fromCache tells which).
 * payType: "free", "by_book" or "by_chapter"; discountType: "limited_free", "limited_discount" or
 * empty; endStatus: "finished" or "updating"; shelfStatus: "up" or "down"; mediaType: "TEXT" or
 * "EPUB"; cpId: the content provider ("DANG_DANG" for DangDang books).
 */
public class BookDetailChargeBean {
    public long id;
    public String name;
    public String author;
    public String coverUrl;
    public String introduction;
    public String customDesc;
    public String bookMark;
    public String category;
    public String ranking;
    public String readingCount;
    public int wordCount;
    public String endStatus;
    public String shelfStatus;
    public String mediaType;
    public String cpId;
    public String cpBookId;
    public String moreInfo;
    public String latestChapterTitle;
    public long lastUpdateTime;
    public int lastChapterInBookIdx;
    public String payType;
    public int totalPrice;
    public String originPriceString;
    public String discountPriceString;
    public String discountType;
    public int discountRate;
    public boolean buyDisabled;
    /**
     * Non-zero: every chapter reads free and the book can't be downloaded.
     */
    public int bookType;
    /**
     * A book of the free zone (read with ads).
     */
    public boolean freeBook;
    /**
     * Readable free for a while by watching a video (the task award).
     */
    public boolean taskLimitFree;
    /**
     * Readable free by users the server grants a subsidy.
     */
    public boolean subsidy;
    public boolean fromCache;

    public int getBookType() {
        return bookType;
    }

    public boolean isFreeBook() {
        return freeBook;
    }

    /**
     * Returns taskLimitFree unchanged, despite the different name.
     */
    public boolean supportTaskLimitFree() {
        return taskLimitFree;
    }

    /**
     * True only when the book offers a subsidy and the given user has one too. A null userInfo
     * gives false without being dereferenced.
     */
    public boolean supportSubsidy(UserInfo userInfo) {
        return subsidy && userInfo != null && userInfo.subsidy;
    }
}
