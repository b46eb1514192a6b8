/*
 * Answers frequency questions for reader ads from the book and page view: whether the current page
 * or chapter hits a stage's show interval, and whether this is the point to prefetch ahead of that
 * hit. Every test goes through matchesInterval, where a frequencyValue of N means every (N+1)th
 * index.
 */
package com.lanrera.zxbook.reader.ad.strategy;

import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.paint.ReaderPageView;

public class AdFrequencyChecker {
    private final ReaderPageView pagePainter;
    private final Book2 readerModel;

    //章节结束位置向前偏移量
    private final int prefetchDistance;

    public AdFrequencyChecker(Book2 readerModel, ReaderPageView pagePainter, int prefetchDistance) {
        this.readerModel = readerModel;
        this.pagePainter = pagePainter;
        this.prefetchDistance = prefetchDistance;
    }

    public int getPageIndex() {
        return pagePainter.getCurrentPageIndex();
    }

    /**
     * 检测按页频率是否命中
     */
    public boolean isPageFrequencyMatch(int frequencyValue) {
        return matchesInterval(getPageIndex(), frequencyValue);
    }

    /**
     * 检测按页预加载策略是否命中
     */
    public boolean isPagePrefetchMatch(int frequencyValue, int prefetchOffset) {
        // Looks ahead by prefetchOffset pages: with offset 2 and frequencyValue 4, page 3 matches
        // because 5 is a multiple of 5.
        return matchesInterval(getPageIndex() + prefetchOffset, frequencyValue);
    }

    /**
     * 检测按章频率是否命中
     */
    public boolean isChapterFrequencyMatch(int frequencyValue) {
        return isChapterEnd() && matchesInterval(getChapterStartPage() - prefetchDistance, frequencyValue);
    }

    /**
     * 距离下一章 {@param offset} 时，检测广告是否符合频率
     */
    public boolean isChapterPrefetchMatch(int frequencyValue, int offset) {
        //查看下一页开始的下一章是否符合频率，若符合则预加载当前页
        //若下一章不符合频率则表明当前章不会命中该频率的广告，则不需要预加载
        int chapterStartPageIndex = getChapterStartPage() - prefetchDistance;
        //当前需要判断下一页进度能否命中广告频率
        chapterStartPageIndex += 1;
        // Both must hold: the next index hits the interval and exactly offset pages remain, e.g. a
        // 10-page chapter at page index 7 leaves 2.
        return matchesInterval(chapterStartPageIndex, frequencyValue) && getResiduePageCount() == offset;
    }

    /**
     * 检测 index 是否被 interval 整除
     */
    private boolean matchesInterval(int index, int intervalValue) {
        // The stored value counts gaps, so 2 becomes an interval of 3: indexes 3, 6, 9 match,
        // index 0 never does, and -1 or below disables matching.
        intervalValue += 1;
        if (intervalValue > 0) {
            return index != 0 && index % intervalValue == 0;
        }
        return false;
    }

    private boolean isChapterEnd() {
        Chapter currentChapter = readerModel.currentChapter();
        // True only when the current position lies on the first page of the current chapter.
        return currentChapter != null && currentChapter.isOnFirstPage(pagePainter.getCurrentPosition());
    }

    /**
     * Returns the current chapter's index, not a page number, or 0 without a chapter; 0 never
     * matches an interval.
     */
    public int getChapterStartPage() {
        Chapter currentChapter = readerModel.currentChapter();
        if (currentChapter != null) {
            return currentChapter.getIndex();
        }
        return 0;
    }

    private int getResiduePageCount() {
        Chapter currentChapter = readerModel.currentChapter();
        if (currentChapter != null) {
            int allPageCount = currentChapter.getPages().size();
            int currentPageIndex = currentChapter.findPageIndex(pagePainter.getCurrentPosition());
            if (allPageCount > 0 && allPageCount > currentPageIndex) {
                return allPageCount - currentPageIndex - 1;
            }

            AdStrategyLogger.info("getResiduePageSizeInChapter index exception, size = "
                    + allPageCount + ", index = " + currentPageIndex);
            return 0;
        }
        return 0;
    }
}
