/*
 * Routes a chapter to one of three processors, chosen by the book's type or the chapter's runtime
 * class, for three steps: loading, laying out into pages and pulling out selected text. Each
 * processor is created once with the dispatcher and reused for every chapter it routes, so any
 * state a processor keeps lives as long as the dispatcher. Callers run prepareChapter first.
 * paginateChapter and extractText then work on the model that preparation leaves on the chapter.
 */
package com.lanrera.zxbook.reader.processor.dispatch;

import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.textmodel.TextPaginatedBook;
import com.lanrera.zxbook.reader.model.epub.EpubNormalOnlineChapter;
import com.lanrera.zxbook.reader.model.epub.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.reader.processor.support.EpubChapterProcessor;
import com.lanrera.zxbook.reader.processor.support.EpubFreeChapterProcessor;
import com.lanrera.zxbook.reader.processor.text.ChapterTextProcessor;

/**
 * 章节调度处理器，主要用于分发章节数据，交给具体的Processor处理
 */
public class ChapterDispatcher {
    /**
     * Handles plain text chapters. Its prepare also runs render, so preparing a text chapter lays
     * it out into pages as well.
     */
    private ChapterTextProcessor textProcessor = new ChapterTextProcessor();
    private EpubChapterProcessor epubProcessor = new EpubChapterProcessor();
    private EpubFreeChapterProcessor pdfProcessor = new EpubFreeChapterProcessor();

    /**
     * The book type decides first. EPUB_DANG and EPUB chapters are cast to their epub classes, so
     * a chapter of another class throws ClassCastException there. Other book types reach the text
     * processor only when the chapter is a TextPaginatedBook; any other chapter passes through
     * with no work and no error.
     */
    public void prepareChapter(long localBookId, PaidOnlineBook book, PricedBook chapter) throws ChapterPrepareException {
        if (book.getBookType() == BookType.EPUB_DANG) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) chapter;
            epubProcessor.prepareChapter(localBookId, book, epubOnlineChapter);
        } else if (book.getBookType() == BookType.EPUB) {
            EpubNormalOnlineChapter epubChapter = (EpubNormalOnlineChapter) chapter;
            pdfProcessor.prepareChapter(localBookId, book, epubChapter);
        } else if (chapter instanceof TextPaginatedBook) {
            TextPaginatedBook textPaginatedBook = (TextPaginatedBook) chapter;
            textProcessor.prepare(localBookId, book, textPaginatedBook);
        }
    }

    /**
     * Unlike preparation, this picks the processor by the chapter's class alone and does not look
     * at the book type.
     */
    public void paginateChapter(long localBookId, PaidOnlineBook book, PricedBook chapter) {
        if (chapter instanceof TextPaginatedBook) {
            TextPaginatedBook textChapter = (TextPaginatedBook) chapter;
            textProcessor.render(localBookId, book, textChapter);
        } else if (chapter instanceof EpubOnlineChapter) {
            EpubOnlineChapter epubChapter = (EpubOnlineChapter) chapter;
            epubProcessor.updatePageInfo(localBookId, book, epubChapter);
        } else if (chapter instanceof EpubNormalOnlineChapter) {
            EpubNormalOnlineChapter epubChapter = (EpubNormalOnlineChapter) chapter;
            pdfProcessor.updatePageInfo(localBookId, book, epubChapter);
        }
    }

    /**
     * Returns null for a chapter of none of the three classes. The text processor itself returns
     * an empty string for a chapter that has no model yet.
     */
    public String extractText(PricedBook chapter, TextRegion region) {
        if (chapter instanceof TextPaginatedBook) {
            TextPaginatedBook textPaginatedBook = (TextPaginatedBook) chapter;
            return textProcessor.extractText(textPaginatedBook, region);
        } else if (chapter instanceof EpubOnlineChapter) {
            EpubOnlineChapter epubOnlineChapter = (EpubOnlineChapter) chapter;
            return epubProcessor.getChapterText(epubOnlineChapter, region);
        } else if (chapter instanceof EpubNormalOnlineChapter) {
            EpubNormalOnlineChapter epubChapter = (EpubNormalOnlineChapter) chapter;
            return pdfProcessor.getChapterText(epubChapter, region);
        }
        return null;
    }
}
