/*
 * Lays out EPUB chapters through the native reader wrappers. prepareChapter runs three steps in
 * order: it rejects an expired book, rebuilds the note anchors, then calls updatePageInfo.
 * updatePageInfo gets the page count and each page's char range from DangUtils, builds one
 * PageInfo per page, splits each page into paragraph segments, and passes the count and raw
 * chapter info to the two subclass hooks. The finished page list replaces the chapter's pages
 * through ThreadUtils.runOnUiThread, and getChapterText reads text back by char offsets.
 */
package com.lanrera.zxbook.reader.processor.support;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangPageInfo;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.exception.ChapterExpireException;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.epub.EpubChapter;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.processor.AbstractChapterProcessor;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理epub的章节。统一分页、分段等操作。
 *
 *
 */
public abstract class AbstractEpubChapterProcessor<B extends Book2, C extends EpubChapter> extends AbstractChapterProcessor<B, C> {

    private static final String TAG = "AbstractEpubChapterProcessor";

    /**
     * 处理统一epub格式的章节。
     * 分页、拆分、分段
     *
     * @param c 待处理的章节信息
     */
    public final void prepareChapter(long processId, B book, C c) throws ChapterPrepareException {
        // isBookExpired here always answers false, so a book is only rejected when a subclass
        // overrides it.
        if (isBookExpired(processId, book, c)) {
            throw new ChapterExpireException("book expire!");
        }
        alignNotePositions(processId, book, c);
        updatePageInfo(processId, book, c);
    }

    public boolean isBookExpired(long processId, B book, C c) {
        return false;
    }

    public final void updatePageInfo(long processId, B book, C c) {
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = c.getFilePath();
        pageIndex.bookType = c.getBookType();
        // The count goes to applyPageCount before chapter info is read; in EpubChapterProcessor a
        // negative count deletes the chapter's certificate file.
        int pageCount = DangUtils.getPageCount(pageIndex, false);
        applyPageCount(c, pageCount);
        Logger.i(TAG, "updatePageInfo: pageCount: " + pageCount);

        ChaterInfoHandler chaterInfoHandler = new ChaterInfoHandler();
        int chapterInfo = DangUtils.getEpubWrap().getChapterInfo(pageIndex, chaterInfoHandler);
        // A non-zero result is only logged; the method goes on with whatever page infos the
        // handler holds, possibly none.
        if (chapterInfo != 0) {
            Logger.e(TAG, "updatePageInfo: dangdang: obtain chapter info error! chapterInfo: " + chapterInfo);
        }

        long chapterId = c.getChapterId();

        List<DangPageInfo> dangPageInfos = chaterInfoHandler.getDangPageInfos();
        List<PageInfo> pageInfos = new ArrayList<>(dangPageInfos.size());
        for (int index = 0; index < dangPageInfos.size(); index++) {
            DangPageInfo dangPageInfo = dangPageInfos.get(index);
            PageInfo pageInfo = new PageInfo();

            ReadPosition startPosition = new ReadPosition();
            startPosition.chapterId = chapterId;
            startPosition.charIndex = dangPageInfo.getStartIndex();
            // paragraphIndex holds the page's index here, not a paragraph number; every segment of
            // the page reuses the same value.
            startPosition.paragraphIndex = index;
            pageInfo.setStartPosition(startPosition);

            ReadPosition endPosition = new ReadPosition();
            endPosition.chapterId = chapterId;
            endPosition.charIndex = dangPageInfo.getEndIndex();
            endPosition.paragraphIndex = index;
            pageInfo.setEndPosition(endPosition);
            pageInfos.add(pageInfo);
            // The PageInfo is already in pageInfos; splitIntoSegments fills its paragraph list in
            // place.
            splitIntoSegments(c, pageInfo, index);
        }

        applyChapterInfo(c, chaterInfoHandler);
        // pageInfos is complete before this runs, so the chapter's page list is swapped in one
        // step rather than filled page by page.
        ThreadUtils.runOnUiThread(() -> {
            c.getPages().clear();
            c.getPages().addAll(pageInfos);
        });
    }

    protected abstract void applyPageCount(C chapter, int pageCount);

    protected abstract void applyChapterInfo(C chapter, ChaterInfoHandler chaterInfoHandler);


    /**
     * Only the charIndex of the region's two ends is used; chapter and paragraph fields of the
     * region are ignored.
     */
    public String getChapterText(C c, TextRegion textRegion) {
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = c.getFilePath();
        pageIndex.bookType = c.getBookType();

        ReadPosition startPosition = textRegion.getStartPosition();
        ReadPosition endPosition = textRegion.getEndPosition();
        return DangUtils.getText(pageIndex, startPosition.charIndex, endPosition.charIndex);
    }

    /**
     * Walks the page's char range from start to end, asking the native layer for the paragraph at
     * start and clamping its end to the page end. Example: page 0..99, paragraph 0..40 gives
     * segment 0..40 and start 41; paragraph 41..150 is clamped to 41..99, start becomes 100 and
     * the loop stops.
     */
    private void splitIntoSegments(C c, PageInfo pageInfo, int paragraphIndex) {
        List<ParagraphInfo> segments = new ArrayList<>();
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = c.getFilePath();
        pageIndex.bookType = c.getBookType();
        ReadPosition textStart = pageInfo.getStartPosition();
        ReadPosition textEnd = pageInfo.getEndPosition();
        int start = textStart.getCharIndex();
        int end = textEnd.getCharIndex();
        do {
            // An interrupt returns before the paragraph list is touched, so the page keeps the
            // segments it had before this call.
            if(Thread.currentThread().isInterrupted()){
                // 线程被中断时停止分段
                return;
            }
            ParagraphTextHandler handler = new ParagraphTextHandler();
            DangUtils.getParagraphText(pageIndex, start, true, handler);
            ParagraphText pText = handler.getParagraphText();
            int pStart = pText.getStart();
            int pEnd = pText.getEnd();
            if (pEnd > end) {
                pEnd = end;
            }
            // A paragraph that begins before start, or ends before it after clamping, is skipped
            // one char at a time. Example: start 41 returning 30..60 moves start to 42, 43 and so
            // on until a later paragraph is returned or start passes end.
            if (pStart < start || pEnd < start) {
                // 段落重复, 跳过
                start++;
                if (start <= end) {
                    continue;
                } else {
                    break;
                }
            }

            ParagraphInfo paragraphInfo = new ParagraphInfo();

            ReadPosition startPosition = new ReadPosition();
            startPosition.chapterId = c.getChapterId();
            startPosition.paragraphIndex = paragraphIndex;
            startPosition.charIndex = pStart;
            paragraphInfo.setStartPosition(startPosition);

            ReadPosition endPosition = new ReadPosition();
            endPosition.chapterId = c.getChapterId();
            endPosition.paragraphIndex = paragraphIndex;
            endPosition.charIndex = pEnd;
            paragraphInfo.setEndPosition(endPosition);
            segments.add(paragraphInfo);
            // Starting the next lookup one past the segment end keeps segments contiguous and
            // non-overlapping.
            start = pEnd + 1;
        } while (start <= end);

        // The page's paragraphs are replaced only once the whole range has been walked.
        pageInfo.getParagraphs().clear();
        pageInfo.getParagraphs().addAll(segments);
    }

    /**
     * Same as the base version except the note's aligned paragraph index is not copied, so each
     * anchor keeps ReadPosition's default paragraphIndex.
     */
    @Override
    protected void alignNotePositions(long processId, Book2 book, Chapter chapter) {
        List<ReadPosition> pageAnchors = chapter.getPageAnchors();
        pageAnchors.clear();
        List<BookNoteModel> noteModels = BookNoteManager.getInstance()
                .queryNotesInChapter(processId, book.getBookId(),
                        book.getBookFilePath(), chapter.getChapterId());

        for (BookNoteModel noteModel : noteModels) {
            ReadPosition position = new ReadPosition();
            position.chapterId = noteModel.alignChapterId;
            position.elementIndex = noteModel.alignElementIndex;
            position.charIndex = noteModel.alignCharIndex;
            pageAnchors.add(position);
        }
    }
}
