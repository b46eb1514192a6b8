/*
 * Models an online epub chapter that may span several sub-chapters, each starting at a page index
 * stored in EpubSubChapter.startParagraphIndex. The paragraphIndex of a ReadPosition is treated as
 * a page index here: getChapterIdOf maps it back to the covering sub-chapter's id, while
 * findPageIndex maps a sub-chapter id forward to its starting page or falls back to a
 * character-index search over the pages. adjustPosition snaps a position to its paragraph end
 * through a native lookup keyed by filePath and book type 2.
 */
package com.lanrera.zxbook.reader.model.epub;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;

import java.util.ArrayList;
import java.util.List;

public class EpubOnlineChapter extends PricedBook implements EpubChapter {

    /**
     * 目录项在源书中的IndexInBook
     */
    public int indexInBook;
    public long hashId;
    public String remark;
    public DangChapter dangChapter;
    public String sourcePath;
    public String filePath;
    public int pageCount;
    /**
     * Null means no sub-chapters; getChapterIdOf, matchesChapterId and findPageIndex then treat
     * the chapter as one unit.
     */
    public ArrayList<EpubSubChapter> subChapters;

    /**
     * Zero means unset, in which case getDefaultChapterId returns getChapterId().
     */
    public long defaultChapterId;

    public long getDefaultChapterId() {
        return defaultChapterId != 0 ? defaultChapterId : getChapterId();
    }

    @Override
    public long getChapterIdOf(ReadPosition position) {
        // Page 0 and out-of-range indexes never consult sub-chapters, so they resolve to the
        // default id.
        if (position.paragraphIndex <= 0 || position.paragraphIndex >= getPages().size()) {
            return getDefaultChapterId();
        }
        if (subChapters != null) {
            // Scanning from the end returns the last sub-chapter starting at or before the page,
            // which is the covering one only if subChapters is sorted by ascending
            // startParagraphIndex; e.g. starts 0, 3, 7 and page 5 give the second entry.
            // Long.parseLong throws NumberFormatException on a non-numeric id.
            for (int i = subChapters.size() - 1; i >= 0; i--) {
                EpubSubChapter subChapter = subChapters.get(i);
                if (subChapter.startParagraphIndex <= position.paragraphIndex) {
                    return Long.parseLong(subChapter.chapterId);
                }
            }
        }
        return getDefaultChapterId();
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }

    @Override
    public int getBookType() {
        return 2;
    }

    @Override
    public boolean matchesChapterId(long chapterId) {
        if (subChapters == null) {
            return super.matchesChapterId(chapterId);
        }
        // Sub-chapter ids are strings, so the numeric id goes through String.valueOf before
        // comparing; when none matches, the inherited check decides.
        for (EpubSubChapter subChapter : subChapters) {
            if (subChapter.chapterId.equals(String.valueOf(chapterId))) {
                return true;
            }
        }
        return super.matchesChapterId(chapterId);
    }

    /**
     * With no pages length is 0 and this returns -1; otherwise the first page whose inclusive char
     * range holds charIndex, or the last page when none does.
     */
    public int getPageIndexAt(int charIndex) {
        List<PageInfo> pages = getPages();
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
    public int findPageIndex(ReadPosition position) {
        if (position == null) {
            return -1;
        }

        List<PageInfo> pages = getPages();
        if (pages.isEmpty()) {
            return -1;
        }
        long chapterId = position.chapterId;
        //使用字符位置来匹配
        int charIndex = position.charIndex;
        // A position naming another chapter id is taken to point at a sub-chapter, and on a match
        // its char offset is ignored: for sub-chapter id 1005 starting at page 4, any position
        // with chapterId 1005 returns 4.
        if (chapterId != getChapterId() && subChapters != null) {
            for (EpubSubChapter subChapter : subChapters) {
                if (subChapter.chapterId.equals(String.valueOf(chapterId))) {
                    return subChapter.startParagraphIndex;
                }
            }
            // 无法匹配子章节时，走整个chapter的index
            return getPageIndexAt(charIndex);
        }
        return getPageIndexAt(charIndex);
    }

    public List<EpubSubChapter> getSubChapters() {
        return subChapters;
    }

    @Override
    public ReadPosition normalizePosition(ReadPosition position) {
        ReadPosition pos = new ReadPosition(position);
        pos.paragraphIndex = 0;
        return pos;
    }


    @Override
    public String toString() {
        return "EPubOnlineChapter{" +
                "indexInBook=" + indexInBook +
                ", hashId='" + hashId +
                ", mFilePath='" + filePath + '\'' +
                "} " + super.toString();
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
        epubPos.paragraphIndex = findPageIndex(paragraphText.getEnd(), getPages());
        epubPos.elementIndex = 0;
        epubPos.charIndex = paragraphText.getEnd();
        return epubPos;
    }

    /**
     * Returns 0 rather than the last page when the paragraph end lies outside every page range.
     */
    private int findPageIndex(int charIndex, List<PageInfo> pages) {
        for (int i = 0; i < pages.size(); i++) {
            PageInfo page = pages.get(i);
            if (page.getStartPosition().getCharIndex() <= charIndex && page.getEndPosition().getCharIndex() >= charIndex) {
                return i;
            }
        }
        return 0;
    }
}
