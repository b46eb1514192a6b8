/*
 * Base chapter that keeps an id, name, offset, sort index and lazily created lists of laid-out
 * pages and page anchors, and maps reading positions onto the page list. findPageIndex is the core
 * lookup: isOnFirstPage, isOnLastPage and the book-level methods of AbstractBook build on it, and
 * getPageStartPosition maps an index back to a position. The loaded flag and page lists are
 * volatile and release() empties them. lock() and unlock() expose a ReentrantLock that callers
 * must pair; none of this class's own methods take it.
 */
package com.lanrera.zxbook.reader.model;

import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Chapter实现类
 */
public abstract class AbstractChapter implements Chapter {
    private long chapterId;
    private String chapterName;
    private long offset;
    private volatile boolean loaded;
    private volatile List<PageInfo> pages;
    private volatile List<ReadPosition> pageAnchors;
    private int layoutVersion;
    private int index;
    /**
     * Reentrant, so a thread already holding it can lock again but must unlock as many times.
     */
    private ReentrantLock pageLock = new ReentrantLock();

    @Override
    public void lock() {
        pageLock.lock();
    }

    @Override
    public void unlock() {
        pageLock.unlock();
    }

    @Override
    public final long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public final String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {

        this.chapterName = chapterName;
    }

    @Override
    public final long getOffset() {
        return offset;
    }

    @Override
    public final void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public boolean isCharged() {
        return false;
    }

    @Override
    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    @Override
    public final boolean isOnLastPage(ReadPosition position) {
        int pageIndex = findPageIndex(position);
        // -1 means no pages, so a chapter not yet paginated counts as being on both its first and
        // last page.
        return pageIndex == -1 || pageIndex == getPages().size() - 1;
    }

    @Override
    public final boolean isOnFirstPage(ReadPosition position) {
        int pageIndex = findPageIndex(position);
        return pageIndex == -1 || pageIndex == 0;
    }

    @Override
    public int findPageIndex(ReadPosition position) {
        if (position == null) {
            return -1;
        }
        // Searches a copy of the page list, so the loop iterates a fixed set of pages even if the
        // live list changes meanwhile.
        List<PageInfo> pageInfos = new ArrayList<>(getPages());
        if (pageInfos.isEmpty()) {
            return -1;
        }
        // The chapter origin (0, 0, 0) goes straight to page 0 without comparing bounds.
        if (position.paragraphIndex == 0 && position.elementIndex == 0 && position.charIndex == 0) {
            return 0;
        }
        int size = pageInfos.size();
        for (int i = 0; i < size; i++) {
            PageInfo page = pageInfos.get(i);
            ReadPosition start = page.getStartPosition();
            ReadPosition end = page.getEndPosition();
            // Bounds are inclusive at both ends and the first page that contains the position
            // wins.
            if (position.compareTo(start) >= 0 && position.compareTo(end) <= 0) {
                return i;
            }
        }
        //没找到合适的页面，则使用最后一页
        return size - 1;
    }


    @Override
    public final List<PageInfo> getPages() {
        // Created on first use and again after release(), so callers never get null.
        if (pages == null) {
            pages = new ArrayList<>();
        }
        return pages;
    }

    @Override
    public final ReadPosition getPageStartPosition(int pageIndex) {
        List<PageInfo> list = new ArrayList<>(getPages());
        if (list.isEmpty()) {
            return null;
        }
        int size = list.size();
        // Too-large indexes clamp to the last page: with 3 pages, pageIndex 7 becomes 2; negative
        // ones are refused below.
        pageIndex = Math.min(pageIndex, size - 1);
        if (pageIndex < 0) {
            Logger.w("AbstractChapter", "getPageStartPosition pageIndex < 0");
            return null;
        }
        PageInfo pageInfo = list.get(pageIndex);
        if (pageInfo == null) {
            Logger.w("AbstractChapter", "getPageStartPosition: pageInfo == null, pageIndex = " + pageIndex + ", size = " + size);
            return null;
        }
        return pageInfo.getStartPosition();
    }

    @Override
    public final int getLayoutVersion() {
        return layoutVersion;
    }

    @Override
    public final void setLayoutVersion(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    @Override
    public boolean matchesChapterId(long chapterId) {
        return this.chapterId == chapterId;
    }


    @Override
    public long getChapterIdOf(ReadPosition startPosition) {
        return startPosition.chapterId;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    @Override
    public ReadPosition getStartPosition() {
        // Only the chapter id is set; the offsets keep ReadPosition's defaults.
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        return position;
    }

    @Override
    public ReadPosition getEndPosition() {
        return ReadPosition.chapterLastPage(chapterId);
    }

    @Override
    public List<ReadPosition> getPageAnchors() {
        if (pageAnchors == null) {
            pageAnchors = new ArrayList<>();
        }
        return pageAnchors;
    }

    @Override
    public String toString() {
        return "Chapter{" +
                "mChapterId=" + chapterId +
                ", mChapterName='" + chapterName + '\'' +
                '}';
    }

    @Override
    public void release() {
        // Clearing before dropping the reference empties the list for anyone still holding it from
        // getPages; the next getPages call starts a new empty list.
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        if (pageAnchors != null) {
            pageAnchors.clear();
            pageAnchors = null;
        }
        // Marks the chapter as needing to be loaded again and resets layoutVersion to 0.
        loaded = false;
        layoutVersion = 0;
    }

    @Override
    public ReadPosition normalizePosition(ReadPosition position) {
        // Returns the position unchanged in this base class.
        return position;
    }

}
