/*
 * Server answer for one chapter; its three methods decide whether the text is fetched whole, as an
 * opening only, or kept.
 */
package com.lanrera.zxbook.book.content;

import android.text.TextUtils;

/**
 * Where to fetch one chapter's text, as the book server answers it.
 * contentUrl: the whole chapter, empty when the user may not read it; previewUrlBak: its opening
 * only; cache: the text may be kept for good; otherwise it may be kept until endTime (ms);
 * needBuy: the chapter is paid and not bought.
 */
public class ContentUrl {
    public long chapterId;
    public String contentUrl;
    public String previewUrlBak;
    public boolean cache;
    public long endTime;
    public boolean needBuy;

    /**
     * A plain clock comparison, so endTime 0 counts as long past and is always expired, unlike
     * Content.isExpired.
     */
    public boolean isExpired() {
        return endTime < System.currentTimeMillis();
    }

    /**
     * Only the opening can be had.
     */
    public boolean isPreview() {
        return TextUtils.isEmpty(contentUrl) && !TextUtils.isEmpty(previewUrlBak);
    }

    /**
     * The whole chapter can be fetched and kept.
     */
    public boolean canDownload() {
        // Needs a full-text URL plus either cache or an endTime still ahead. Example: contentUrl
        // set, cache false and endTime an hour ahead gives true; the same with endTime 0 gives
        // false.
        return !TextUtils.isEmpty(contentUrl) && (cache || !isExpired());
    }
}
