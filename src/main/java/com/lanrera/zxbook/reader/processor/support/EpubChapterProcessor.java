/*
 * Hooks for purchased EPUB chapters. A negative page count deletes the file at the chapter's
 * remark, the certificate path set by EpubBookProcessor, so the next open downloads it again.
 * applyChapterInfo maps each sub-chapter's anchor to a page index and stores it as
 * startParagraphIndex, matching updatePageInfo's use of the page index as paragraphIndex.
 */
package com.lanrera.zxbook.reader.processor.support;

import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.model.epub.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.epub.EpubSubChapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;

import java.io.File;
import java.util.List;

public class EpubChapterProcessor extends AbstractEpubChapterProcessor<PaidOnlineBook, EpubOnlineChapter> {

    private static final String TAG = "EPCOProcessor";

    @Override
    protected void applyPageCount(EpubOnlineChapter chapter, int pageCount) {
        // 页数为负时删除证书文件
        if (pageCount < 0) {
            File file = new File(chapter.remark);
            boolean result = file.exists();
            if (result) {
                result = file.delete();
            }
            Logger.i(TAG, "initPageInfo: pageCount: " + pageCount + " delete: (" + result + ") " + chapter.remark);
        }
    }

    @Override
    protected void applyChapterInfo(EpubOnlineChapter chapter, ChaterInfoHandler chaterInfoHandler) {
        List<EpubSubChapter> subChapters = chapter.getSubChapters();
        // Chapters that received no nav entries have no sub-chapter list and are left unchanged.
        if (subChapters == null) return;
        for (EpubSubChapter subChapter : subChapters) {
            String endAnchor = subChapter.endAnchor;
            int pageIndexByAnchor = chaterInfoHandler.getPageIndexByAnchor(endAnchor);
            subChapter.startParagraphIndex = pageIndexByAnchor;
        }
    }
}
