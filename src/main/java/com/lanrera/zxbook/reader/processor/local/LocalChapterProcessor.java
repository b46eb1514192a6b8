/*
 * Prepares, repaginates and extracts text from chapters of local books. TXT work goes to a
 * TxtContentProcessor, EPUB work goes to a LocalEpubChapterProcessor, and any other book is
 * paginated here over the state's text model. Pagination walks the model page by page with a
 * ZLTextPage and a word cursor, records each page's start and end ReadPosition, and splits each
 * page into per-paragraph ranges. The finished page list is then swapped into the state on the UI
 * thread. Note anchors from BookNoteManager are loaded into the chapter's page anchors before
 * pagination starts, and an interrupt seen at the top of the page loop abandons pagination without
 * touching the state's pages.
 */
package com.lanrera.zxbook.reader.processor.local;

import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.textmodel.LocalTextBook;
import com.lanrera.zxbook.reader.model.epub.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextReadState;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;
import com.lanrera.zxbook.reader.processor.AbstractChapterProcessor;
import com.lanrera.zxbook.reader.processor.support.LocalEpubChapterProcessor;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class LocalChapterProcessor extends AbstractChapterProcessor<LocalBook, LocalTextReadState> {
    /**
     * Both helpers are created once per processor and reused by every call below.
     */
    private TxtContentProcessor txtProcessor = new TxtContentProcessor();
    private LocalEpubChapterProcessor epubProcessor = new LocalEpubChapterProcessor();

    /**
     * Dispatches on the book's type. TXT state is cast to LocalTextBook and EPUB or EPUB_DANG
     * state to EpubLocalChapter, so the state passed in must match the book type or a
     * ClassCastException follows. All other types are paginated here.
     */
    public void processChapter(long chapterId, LocalBook book, LocalTextReadState state)
        throws ChapterPrepareException {
        switch (book.getBookType()) {
            case TXT:
                txtProcessor.prepare(chapterId, book, (LocalTextBook) state);
                break;
            case EPUB:
            case EPUB_DANG:
                epubProcessor.prepareChapter(chapterId, book, (EpubLocalChapter) state);
                break;
            default:
                processChapterPages(chapterId, book, state);
        }
    }

    /**
     * Unlike processChapter, this picks the path by the runtime class of the state rather than the
     * book type, so no cast can fail. EPUB state gets its page info updated, TXT state is rendered
     * again and anything else is paginated again.
     */
    public void refreshChapter(long chapterId, LocalBook book, LocalTextReadState state) {
        if (state instanceof EpubLocalChapter) {
            epubProcessor.updatePageInfo(chapterId, book, ((EpubLocalChapter) state));
        } else if (state instanceof LocalTextBook) {
            txtProcessor.render(chapterId, book, (LocalTextBook) state);
        } else {
            processChapterPages(chapterId, book, state);
        }
    }

    /**
     * Returns the text between the region's start and end positions. TXT and EPUB states delegate
     * to their helpers; other states are walked with a TextBuildTraverser over the state's model.
     */
    public String getPositionText(LocalTextReadState state, TextRegion region) {
        if (state instanceof LocalTextBook) {
            return txtProcessor.extractText((LocalTextBook) state, region);
        } else if (state instanceof EpubLocalChapter) {
            return epubProcessor.getChapterText(((EpubLocalChapter) state), region);
        }
        ReadPosition startPosition = region.getStartPosition();
        ReadPosition endPosition = region.getEndPosition();

        TextBuildTraverser traverser = new TextBuildTraverser(state.getModel());
        traverser.traverse(startPosition, endPosition);

        return traverser.getText();
    }

    /**
     * Rebuilds the chapter's page anchor list from stored notes. The list is cleared first so
     * repeated calls do not pile up anchors, then one ReadPosition per note is added, copied from
     * the note's align fields. With no notes the list ends up empty.
     */
    @Override
    protected void alignNotePositions(long chapterId, Book2 book2, Chapter chapter) {
        List<ReadPosition> pagePositions = chapter.getPageAnchors();
        pagePositions.clear();

        List<BookNoteModel> bookNoteModels = BookNoteManager.getInstance().queryNotesInChapter(chapterId, book2.getBookId(), book2.getBookFilePath(), chapter.getChapterId());
        for (BookNoteModel bookNoteModel : bookNoteModels) {
            ReadPosition anchor = new ReadPosition();
            anchor.chapterId = bookNoteModel.alignChapterId;
            anchor.paragraphIndex = bookNoteModel.alignParagraphIndex;
            anchor.elementIndex = bookNoteModel.alignElementIndex;
            anchor.charIndex = bookNoteModel.alignCharIndex;
            pagePositions.add(anchor);
        }
    }

    /**
     * 将章节分页
     */
    private void processChapterPages(long chapterId, LocalBook book, LocalTextReadState state) {
        // Without a text model there is nothing to paginate, so the state's existing pages are
        // left as they are.
        if (state.getModel() == null) {
            return;
        }

        alignNotePositions(chapterId, book, state);

        List<PageInfo> pages = new ArrayList<>();
        ZLTextPage page = new ZLTextPage();

        // Pagination starts at the paragraph index held by the state, and the page's start cursor
        // and the separate word cursor used to find page ends both open there.
        page.StartCursor.setCursor(new ZLTextParagraphCursor(state.getModel(), state.getParagraphIndex()));
        page.PaintState = 2;

        ZLTextParagraphCursor paragraphCursor = new ZLTextParagraphCursor(state.getModel(), state.getParagraphIndex());
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(paragraphCursor);
        while (true) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // Each page begins with its end cursor equal to its start; the end cursor is read only
            // after drawPageOverlay has been called with the page.
            page.EndCursor.setCursor(page.StartCursor);

            // The loop ends with no page added once the page's start paragraph is past the index
            // returned by state.getElementIndex(); the same bound marks the last page below.
            if (page.StartCursor.getParagraphIndex() > state.getElementIndex()) {
                break;
            }

            ReaderPaintManager.getInstance().drawPageOverlay(page);

            PageInfo pageInfo = new PageInfo();
            //设置页面开始结束位置
            ReadPosition startPosition = new ReadPosition();
            startPosition.chapterId = state.getChapterId();
            startPosition.paragraphIndex = page.StartCursor.getParagraphIndex();
            startPosition.elementIndex = page.StartCursor.getElementIndex();
            startPosition.charIndex = page.StartCursor.getCharIndex();
            pageInfo.setStartPosition(startPosition);

            // The page's end cursor is where the next page starts, so the recorded end is stepped
            // back one word from it, or to the end of the previous paragraph when the cursor sits
            // at a paragraph start. Example: an end cursor at paragraph 7, element 0 gives a
            // recorded end at the last element of paragraph 6.
            wordCursor.moveToParagraph(page.EndCursor.getParagraphIndex());
            wordCursor.moveTo(page.EndCursor.getElementIndex(), page.EndCursor.getCharIndex());
            if (wordCursor.isStartOfParagraph()) {
                wordCursor.previousParagraph();
                wordCursor.moveToParagraphEnd();
            } else {
                wordCursor.previousWord();
            }

            //章节最后一页
            if (wordCursor.getParagraphIndex() > state.getElementIndex()) {
                // The last page is clamped to the end of the bounding paragraph so its end never
                // reaches past that paragraph.
                wordCursor.moveToParagraph(state.getElementIndex());
                wordCursor.moveToParagraphEnd();

                ReadPosition endPosition = new ReadPosition();
                endPosition.chapterId = state.getChapterId();
                endPosition.paragraphIndex = wordCursor.getParagraphIndex();
                endPosition.elementIndex = wordCursor.getElementIndex();
                endPosition.charIndex = wordCursor.getCharIndex();
                pageInfo.setEndPosition(endPosition);

                //排除页面内容为空且不含图片的情况
                boolean pageTextNotEmpty = !TextUtils.isEmpty(getPositionText(state, pageInfo));
                if (pageTextNotEmpty) {
                    pages.add(pageInfo);
                    splitIntoLines(state, pageInfo);
                } else {
                    // A page with no text is still kept when any of its paragraphs holds an image
                    // entry.
                    if(containsImage(state, pageInfo)){
                        Logger.d("LocalChapterProcessor", "update chapter process image page chapter name : " + state.getChapterName() + " start : " + startPosition + " end : " + endPosition);
                        pages.add(pageInfo);
                        splitIntoLines(state, pageInfo);
                    }else {
                        Logger.d("LocalChapterProcessor", "update chapter process empty page chapter name : " + state.getChapterName() + " start : " + startPosition + " end : " + endPosition);
                    }
                }
                // The last page ends the loop whether or not it was kept.
                break;
            }

            ReadPosition endPosition = new ReadPosition();
            endPosition.chapterId = state.getChapterId();
            endPosition.paragraphIndex = wordCursor.getParagraphIndex();
            endPosition.elementIndex = wordCursor.getElementIndex();
            endPosition.charIndex = wordCursor.getCharIndex();
            pageInfo.setEndPosition(endPosition);

            pages.add(pageInfo);
            splitIntoLines(state, pageInfo);

            //分页
            page.StartCursor.setCursor(page.EndCursor);
            page.PaintState = 2;

            //分页结束
            if (page.EndCursor.isEndOfText()) {
                break;
            }
        }

        // Pages are collected in a local list and only swapped into the state on the UI thread, so
        // the state's list is changed in one step on that thread rather than page by page from the
        // paginating thread.
        ThreadUtils.runOnUiThread(() -> {
            setChapterPages(state, pages);
        });
    }

    private static void setChapterPages(LocalTextReadState state, List pages) {
        state.getPages().clear();
        state.getPages().addAll(pages);
    }

    /**
     * Checks each paragraph from the page's start paragraph to its end paragraph inclusive. The
     * iterator's current entry is tested before next() is called, and the first IMAGE entry found
     * returns true.
     */
    private boolean containsImage(LocalTextReadState state, PageInfo pageInfo) {
        int startParagraph = pageInfo.getStartPosition().paragraphIndex;
        int endParagraph = pageInfo.getEndPosition().paragraphIndex;
        for (int i = startParagraph; i <= endParagraph; i++) {
            ZLTextParagraph.EntryIterator iterator = state.getModel().getParagraph(i).iterator();
            do {
                byte type = iterator.getType();
                if (type == ZLTextParagraph.Entry.IMAGE) {
                    return true;
                }
            } while (iterator.next());
        }
        return false;
    }

    /**
     * 将页面拆分为段落
     */
    private void splitIntoLines(LocalTextReadState state, PageInfo pageInfo) {
        // Example: a page from paragraph 3 (element 5, char 2) to paragraph 5 (element 1, char 0)
        // yields three ranges: paragraph 3 from 5/2 to its end, paragraph 4 from 0/0 to its end,
        // and paragraph 5 from 0/0 to 1/0. Only inner ends need the word cursor, which jumps
        // straight to each paragraph, so opening it at paragraph 0 does no harm.
        List<ParagraphInfo> paragraphs = new ArrayList<>();

        ReadPosition start = pageInfo.getStartPosition();
        ReadPosition end = pageInfo.getEndPosition();

        ZLTextParagraphCursor paragraphCursor = new ZLTextParagraphCursor(state.getModel(), 0);
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(paragraphCursor);

        int startParagraph = start.getParagraphIndex();
        int endParagraph = end.getParagraphIndex();
        for (int i = startParagraph; i <= endParagraph; i++) {
            // An interrupt returns before the page's paragraph list is replaced, leaving any
            // earlier list in place.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            ReadPosition startPosition = new ReadPosition();
            startPosition.chapterId = state.getChapterId();
            startPosition.paragraphIndex = i;
            if (i == startParagraph) {
                startPosition.elementIndex = start.getElementIndex();
                startPosition.charIndex = start.getCharIndex();
            } else {
                startPosition.elementIndex = 0;
                startPosition.charIndex = 0;
            }

            ReadPosition endPosition = new ReadPosition();
            endPosition.chapterId = state.getChapterId();
            endPosition.paragraphIndex = i;
            if (i == endParagraph) {
                endPosition.elementIndex = end.getElementIndex();
                endPosition.charIndex = end.getCharIndex();
            } else {
                wordCursor.moveToParagraph(i);
                wordCursor.moveToParagraphEnd();
                endPosition.elementIndex = wordCursor.getElementIndex();
                endPosition.charIndex = wordCursor.getCharIndex();
            }

            ParagraphInfo paragraph = new ParagraphInfo();
            paragraph.setStartPosition(startPosition);
            paragraph.setEndPosition(endPosition);
            paragraphs.add(paragraph);
        }

        pageInfo.getParagraphs().clear();
        pageInfo.getParagraphs().addAll(paragraphs);
    }
}
