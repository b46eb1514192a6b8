/*
 * Contract for one chapter: its identity, load state, laid-out pages and page anchors, and the
 * mapping between reading positions and page indexes, with a lock for callers working on its pages
 * across threads.
 */
package com.lanrera.zxbook.reader.model;

import java.util.List;

/**
 * 单个章节
 */
public interface Chapter {
    /*
     * 获取章节id
     */
    long getChapterId();

    boolean matchesChapterId(long chapterId);


    /*
     * 获取章节名
     */
    String getChapterName();


    long getOffset();

    void setOffset(long offset);

    boolean isLoaded();

    /** Whether the chapter has a price; only priced online chapters do. */
    boolean isCharged();

    /**
     * AbstractChapter returns -1 when there are no pages and the last page when no page contains
     * the position.
     */
    int findPageIndex(ReadPosition position);

    void setLoaded(boolean loaded);

    boolean isOnLastPage(ReadPosition position);

    boolean isOnFirstPage(ReadPosition position);

    int getLayoutVersion();

    void setLayoutVersion(int layoutVersion);

    ReadPosition getStartPosition();

    ReadPosition getEndPosition();

    List<ReadPosition> getPageAnchors();

    long getChapterIdOf(ReadPosition startPosition);

    ReadPosition adjustPosition(ReadPosition currentPosition);

    List<PageInfo> getPages();

    /**
     * 将位置信息标准化
     */
    ReadPosition normalizePosition(ReadPosition startPosition);

    //获取指定页面的起始位置
    ReadPosition getPageStartPosition(int pageIndex);

    /**
     * Every lock() call must be paired with an unlock().
     */
    void lock();

    void unlock();

    /**
     * 获取章节排序index
     *
     * @return
     */
    int getIndex();

    /**
     * In AbstractChapter this drops laid-out pages and anchors and marks the chapter unloaded.
     */
    void release();
}
