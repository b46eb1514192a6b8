/*
 * Handles online EPUB chapters that can expire. Both page hooks cast to EpubNormalOnlineChapter
 * and forward to empty methods that subclasses may override. The expiry check marks an expired
 * chapter subscribed and cuts it down to its first page.
 */
package com.lanrera.zxbook.reader.processor.support;

import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.epub.EpubChapter;
import com.lanrera.zxbook.reader.model.epub.EpubNormalOnlineChapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

import java.util.List;

/**
 * 在线Epub章节处理：章节过期时只保留第一页
 */
public class EpubFreeChapterProcessor extends AbstractEpubChapterProcessor {

    /**
     * The casts require every chapter handed to this processor to be an EpubNormalOnlineChapter;
     * any other type throws ClassCastException.
     */
    @Override
    protected void applyPageCount(final EpubChapter chapter, int pageIndex) {
        onPageIndex((EpubNormalOnlineChapter) chapter, pageIndex);
    }

    @Override
    protected void applyChapterInfo(final EpubChapter chapter, ChaterInfoHandler chapterInfo) {
        onChapterInfo((EpubNormalOnlineChapter) chapter, chapterInfo);
    }

    @Override
    public boolean isBookExpired(final long localBook, final Book2 book, final EpubChapter chapter) {
        return trimToFirstPrice(localBook, (PaidOnlineBook) book, (EpubNormalOnlineChapter) chapter);
    }

    protected void onPageIndex(final EpubNormalOnlineChapter chapter, int pageIndex) {
    }

    protected void onChapterInfo(final EpubNormalOnlineChapter chapter, ChaterInfoHandler chapterInfo) {
    }

    /**
     * Returns the chapter's expired flag. An expired chapter with one page keeps it; with three
     * pages, only pages.get(0) remains.
     */
    public boolean trimToFirstPrice(long localBook, final PaidOnlineBook book, final EpubNormalOnlineChapter chapter) {
        boolean expired = chapter.isExpired();
        if (expired) {
            chapter.setSubscribed(true);
            List<PageInfo> pages = chapter.getPages();
            if (!pages.isEmpty() && pages.size() > 1) {
                PageInfo infoes = pages.get(0);
                pages.clear();
                pages.add(infoes);
            }
        }
        return expired;
    }
}
