/*
 * One laid-out page: the TextRegion bounds that AbstractChapter.findPageIndex and the bookmark
 * search test against, plus the paragraph regions placed on it.
 */
package com.lanrera.zxbook.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 已分页文字列表
 */
public class PageInfo extends TextRegion {
    /**
     * Starts empty and is filled through the list that getParagraphs returns.
     */
    private List<ParagraphInfo> paragraphs = new ArrayList<>();

    public List<ParagraphInfo> getParagraphs() {
        return paragraphs;
    }

    @Override
    public String toString() {
        return "PageInfo{" +
                "startPosition=" + getStartPosition() +
                ", endPosition=" + getEndPosition() +
                '}';
    }
}
