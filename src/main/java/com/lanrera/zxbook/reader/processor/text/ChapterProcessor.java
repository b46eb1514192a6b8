/*
 * Turns a chapter's raw text into a paginated text model. prepare loads text through the
 * subclass's loadText, splits it into non-blank trimmed paragraphs and writes them after the
 * chapter title into a cached model keyed by chapter id. It then runs the same pagination that
 * render offers alone. Pagination lays out pages through ReaderPaintManager and records each
 * page's first and last positions and per-paragraph ranges. It publishes the page list on the UI
 * thread, and a preview chapter stops after one page. extractText reads the model's text between
 * two positions.
 */
package com.lanrera.zxbook.reader.processor.text;

import android.text.TextUtils;

import com.lanrera.zxbook.reader.exception.ChapterPrepareException;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.textmodel.TextContent;
import com.lanrera.zxbook.reader.paint.CachedTextModel;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;
import com.lanrera.zxbook.reader.processor.AbstractChapterProcessor;
import com.lanrera.zxbook.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * 章节处理器
 */
public abstract class ChapterProcessor<B extends Book2, C extends TextContent>
        extends AbstractChapterProcessor<B, C> {

    public final void prepare(long localBookId, B book, C chapter) throws ChapterPrepareException {
        String strContent = loadText(localBookId, book, chapter);
        alignNotePositions(localBookId, book, (Chapter) chapter);

        if (strContent == null) {
            throw new ChapterPrepareException("strContent == null");
        }
        // The layout version is the character count of the loaded text, taken before blank lines
        // are dropped.
        chapter.setLayoutVersion(strContent.length());
        String[] paragraphs = strContent.split("\n");
        List<String> validParagraphs = new ArrayList<>();
        for (String s : paragraphs) {
            // A line counts as blank when nothing is left after removing all whitespace. Kept
            // lines are trimmed, which also strips a trailing \r. For example, "  a \r\n \n b"
            // yields the paragraphs "a" and "b".
            if (TextUtils.isEmpty(s.replaceAll("\\s", "")))
                continue;
            validParagraphs.add(s.trim());
        }

        CachedTextModel chapterModel = CachedTextModel.openCache(String.valueOf(chapter.getChapterId()));
        // The title is written first, so paragraph 0 of the model is the title and the text starts
        // at paragraph 1.
        chapterModel.addTitle(chapter.getChapterName());
        for (String paragraph : validParagraphs) {
            chapterModel.addText(paragraph);
        }

        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(chapterModel, 0);
        chapter.setModel(chapterModel);
        chapter.setCursor(cursor);

        render(localBookId, book, chapter);
    }

    public final void render(long localBookId, B book, C chapter) {
        ZLTextModel model = chapter.getModel();
        // A chapter without a model is skipped; ChapterTextProcessor clears the model before each
        // load, so a failed load ends up here.
        if (model == null) {
            return;
        }

        paginate(chapter);
    }

    /**
     * 根据可视屏幕，分成页
     */
    private void paginate(C chapter) {
        List<PageInfo> paragraphs = new ArrayList<>();

        ZLTextPage page = new ZLTextPage();
        // Layout starts at paragraph 0, the title, and each later page starts where the one before
        // it ended.
        page.StartCursor.setCursor(new ZLTextParagraphCursor(chapter.getModel(), 0));
        // 起始位置已知
        page.PaintState = 2;

        ZLTextParagraphCursor textFullCursor = new ZLTextParagraphCursor(chapter.getModel(), 0);
        ZLTextWordCursor textWordCursor = new ZLTextWordCursor(textFullCursor);
        // An interrupt ends the loop before anything is published, leaving the chapter's earlier
        // page list in place.
        while (!Thread.currentThread().isInterrupted()) {
            // The end cursor begins at the page start, and the paint manager lays the page out
            // from there. The page's end is read back from EndCursor afterwards.
            page.EndCursor.setCursor(page.StartCursor);
            ReaderPaintManager.getInstance().drawPageOverlay(page);

            PageInfo pageInfo = new PageInfo();

            ReadPosition startPos = new ReadPosition();
            startPos.chapterId = chapter.getChapterId();
            startPos.paragraphIndex = page.StartCursor.getParagraphIndex();
            startPos.elementIndex = page.StartCursor.getElementIndex();
            startPos.charIndex = page.StartCursor.getCharIndex();
            pageInfo.setStartPosition(startPos);

            // 定位到本页最后一个元素
            textWordCursor.moveToParagraph(page.EndCursor.getParagraphIndex());
            textWordCursor.moveTo(page.EndCursor.getElementIndex(), page.EndCursor.getCharIndex());
            // EndCursor points where the next page begins, so the word cursor steps back to the
            // last element on this page. At a paragraph start it moves to the end of the previous
            // paragraph; inside a paragraph it goes back one word; at a paragraph end it stays.
            // The stored end position is therefore inclusive.
            if (textWordCursor.isStartOfParagraph()) {
                textWordCursor.previousParagraph();
                textWordCursor.moveToParagraphEnd();
            } else if (!textWordCursor.isEndOfParagraph()) {
                textWordCursor.previousWord();
            }

            ReadPosition endPos = new ReadPosition();
            endPos.chapterId = chapter.getChapterId();
            endPos.paragraphIndex = textWordCursor.getParagraphIndex();
            endPos.elementIndex = textWordCursor.getElementIndex();
            endPos.charIndex = textWordCursor.getCharIndex();
            pageInfo.setEndPosition(endPos);

            paragraphs.add(pageInfo);
            // fillPositions reads the start and end just stored, so it must run after both are
            // set.
            fillPositions(chapter, pageInfo);

            // 若是非预览章节，则引擎继续分页
            if (!isPreview(chapter)) {
                // The next page starts at this page's end cursor, and layout goes on until that
                // cursor reaches the end of the text.
                page.StartCursor.setCursor(page.EndCursor);
                page.PaintState = 2;

                if (!page.EndCursor.isEndOfText()) {
                    continue;
                }
            }

            // Pages are collected off the UI thread. They are swapped into the chapter in one
            // step on the UI thread, so readers never see a partly built list; the layout waits
            // for it, since its caller reads the pages next.
            Runnable r = () -> setParagraphs(chapter, paragraphs);
            ThreadUtils.runOnUiThreadBlocking(r);
            return;
        }
    }

    /**
     * Clears and refills the chapter's own page list, so anyone already holding that list sees the
     * new pages.
     */
    private static void setParagraphs(TextContent chapter, List<PageInfo> paragraphs) {
        chapter.getPages().clear();
        chapter.getPages().addAll(paragraphs);
    }


    /**
     * 文本提取
     */
    public String extractText(C chapter, TextRegion textRegion) {
        // Returns an empty string when the chapter has no model; otherwise the traverser collects
        // the model's text from the region's start position to its end position.
        ReadPosition startPosition = textRegion.getStartPosition();
        ReadPosition endPosition = textRegion.getEndPosition();
        ZLTextModel model = chapter.getModel();
        if (model == null) {
            return "";
        }
        TextBuildTraverser traverser = new TextBuildTraverser(model);
        traverser.traverse(startPosition, endPosition);
        return traverser.getText();
    }

    /**
     * Returns the chapter's raw text with paragraphs separated by \n, or throws. A null return
     * makes prepare fail.
     */
    protected abstract String loadText(long localBookId, B book, C chapter) throws ChapterPrepareException;

    /**
     * A true result limits pagination to a single page.
     */
    protected abstract boolean isPreview(C chapter);

    /**
     * Splits one page into one range per paragraph it touches. For example, a page from paragraph
     * 3 element 5 to paragraph 5 element 2 gives three ranges: 3 from element 5 to its end, all of
     * 4, and 5 from element 0 to element 2.
     */
    private void fillPositions(C chapter, PageInfo pageInfo) {
        List<ParagraphInfo> paragraphs = new ArrayList<>();
        ReadPosition startPosition = pageInfo.getStartPosition();
        ReadPosition endPosition = pageInfo.getEndPosition();
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(chapter.getModel(), 0);
        ZLTextWordCursor fullCursor = new ZLTextWordCursor(cursor);
        int startIdx = startPosition.getParagraphIndex();
        int endIdx = endPosition.getParagraphIndex();
        for (int i = startIdx; i <= endIdx; i++) {
            // On interrupt the page keeps its earlier paragraph list, and the page loop stops as
            // well.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            ReadPosition pos = new ReadPosition();
            pos.chapterId = chapter.getChapterId();
            pos.paragraphIndex = i;
            if (i == startIdx) {
                pos.elementIndex = startPosition.getElementIndex();
                pos.charIndex = startPosition.getCharIndex();
            } else {
                pos.elementIndex = 0;
                pos.charIndex = 0;
            }

            ReadPosition endPos = new ReadPosition();
            endPos.chapterId = chapter.getChapterId();
            endPos.paragraphIndex = i;
            if (i == endIdx) {
                endPos.elementIndex = endPosition.getElementIndex();
                endPos.charIndex = endPosition.getCharIndex();
            } else {
                fullCursor.moveToParagraph(i);
                fullCursor.moveToParagraphEnd();
                endPos.elementIndex = fullCursor.getElementIndex();
                endPos.charIndex = fullCursor.getCharIndex();
            }
            ParagraphInfo paragraphInfo = new ParagraphInfo();
            paragraphInfo.setStartPosition(pos);
            paragraphInfo.setEndPosition(endPos);
            paragraphs.add(paragraphInfo);
        }

        // The page's own list is refilled rather than replaced.
        List<ParagraphInfo> temp = pageInfo.getParagraphs();
        temp.clear();
        temp.addAll(paragraphs);
    }


}
