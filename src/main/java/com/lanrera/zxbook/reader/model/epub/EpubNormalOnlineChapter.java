/*
 * Models a paid online epub chapter, built on PricedBook, that also carries a local file path and
 * a remote id. Page lookup works by character index alone, and adjustPosition moves a position to
 * the end of its paragraph through a native lookup keyed by the file path and book type, then
 * finds the page holding that point. getChapterIdOf prefers the remote id once one is set.
 */
package com.lanrera.zxbook.reader.model.epub;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.lib.dangdang.DangUtils;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;

import java.util.List;

public class EpubNormalOnlineChapter extends PricedBook implements EpubChapter {
    private String fullName;
    /**
     * Zero means unset, and getChapterIdOf then defers to the inherited chapter id.
     */
    private long remoteId;
    private String mFilePath;
    private long hashId;

    @Override
    public long getChapterIdOf(ReadPosition position) {
        // For example, with remoteId 42 every position maps to 42, whatever page it lies on.
        if (remoteId != 0) {
            return remoteId;
        }
        return super.getChapterIdOf(position);
    }

    @Override
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    @Override
    public String getFilePath() {
        return this.mFilePath;
    }

    @Override
    public int getBookType() {
        return 1;
    }

    /**
     * Returns -1 for a null position or an empty page list; otherwise the first page whose start
     * and end char indexes, both inclusive, surround charIndex, or the last page when charIndex
     * lies beyond every range.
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


    /**
     * Works on a copy, so the caller's position keeps its paragraph index.
     */
    @Override
    public ReadPosition normalizePosition(ReadPosition position) {
        ReadPosition pos = new ReadPosition(position);
        pos.paragraphIndex = 0;
        return pos;
    }

    @Override
    public String toString() {
        return "EpubNormalOnlineChapter{" +
                "fullName='" + fullName + '\'' +
                ", remoteId=" + remoteId +
                ", mFilePath='" + mFilePath + '\'' +
                ", hashId=" + hashId +
                '}';
    }

    /**
     * Builds a fresh position rather than editing pos: its char index is the end of the paragraph
     * containing pos.charIndex, its paragraph index is the page holding that end, and its chapter
     * id is getChapterId(), not remoteId.
     */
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
     * Unlike the public findPageIndex, returns 0 when no page matches, so an end offset beyond the
     * last page maps back to the first page.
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public long getHashId() {
        return hashId;
    }

    public void setHashId(long hashId) {
        this.hashId = hashId;
    }

}
