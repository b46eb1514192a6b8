/*
 * Local EPUB chapters use the shared paging and segmenting as is; both hooks do nothing, so the
 * page count and the native chapter info are not recorded on the chapter, though its pages are
 * still set.
 */
package com.lanrera.zxbook.reader.processor.support;

import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.lanrera.zxbook.reader.model.epub.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;

public class LocalEpubChapterProcessor extends AbstractEpubChapterProcessor<LocalBook, EpubLocalChapter> {
    @Override
    protected void applyPageCount(EpubLocalChapter chapter, int pageCount) {

    }

    @Override
    protected void applyChapterInfo(EpubLocalChapter chapter, ChaterInfoHandler chaterInfoHandler) {
    }

}
