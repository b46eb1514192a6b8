/*
 * Represents a locally stored epub chapter whose pages come from LocalTextReadState and whose
 * paragraph data is read natively by file path. Positions are matched to pages by character index:
 * findPageIndex locates the page for a position, normalizePosition clears the paragraph index, and
 * adjustPosition snaps a position to the end of its paragraph through DangUtils and then finds the
 * page again. setFilePath should be called before adjustPosition, because the file path is what
 * the native lookup is given.
 */
package com.lanrera.zxbook.reader.model.epub;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalTextReadState;

import java.util.List;

public class EpubLocalChapter extends LocalTextReadState implements EpubChapter {
    public String filePath;

    @Override
    public void setFilePath(String filePath){
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getBookType() {
        // adjustPosition copies this value into EPageIndex.bookType for the native paragraph
        // lookup.
        return 1;
    }


    /**
     * Returns -1 for a null position or no pages, otherwise the first page whose inclusive char
     * range holds charIndex, so at a shared boundary the earlier page wins. Past every range, e.g.
     * charIndex 500 with pages 0-99 and 100-199, it returns the last index, 1.
     */
    @Override
    public int findPageIndex(ReadPosition position) {
        if (position == null) {
            return -1;
        }

        List<PageInfo> pages = getPages();
        if (pages.isEmpty()) {
            return -1;
        }

        //使用字符位置来匹配
        int charIndex = position.charIndex;

        int length = pages.size();
        for (int i = 0; i < length; i++) {
            PageInfo page = pages.get(i);
            ReadPosition start = page.getStartPosition();
            ReadPosition end = page.getEndPosition();
            if (start.charIndex <= charIndex && end.charIndex >= charIndex) {
                Logger.i("AbstractChapter", "getPageIndex: charIndex: " + charIndex + " page: " + page);
                return i;
            }
        }
        return length - 1;
    }

    @Override
    public ReadPosition normalizePosition(ReadPosition position) {
        ReadPosition pos = new ReadPosition(position);
        pos.paragraphIndex = 0;
        return pos;
    }

    @Override
    public ReadPosition adjustPosition(ReadPosition pos) {
        if (pos == null) {
            return null;
        }
        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = getFilePath();
        pageIndex.bookType = getBookType();
        ParagraphTextHandler handler = new ParagraphTextHandler();
        DangUtils.getParagraphText(pageIndex, pos.charIndex, true, handler);
        ParagraphText paragraphText = handler.getParagraphText();
        ReadPosition epubPos = new ReadPosition();
        epubPos.chapterId = getChapterId();
        // The private overload falls back to 0, not to the last page, when no page range holds the
        // paragraph end.
        epubPos.paragraphIndex = findPageIndex(paragraphText.getEnd(), getPages());
        epubPos.elementIndex = 0;
        epubPos.charIndex = paragraphText.getEnd();
        return epubPos;
    }

    private int findPageIndex(int charIndex, List<PageInfo> pages) {
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = pages.get(i);
            if (page.getStartPosition().getCharIndex() <= charIndex && page.getEndPosition().getCharIndex() >= charIndex) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return "EpubLocalChapter{" +
                "path='" + filePath + '\'' +
                '}';
    }
}
