/*
 * Page-level context shared by every module on a page: the page name, an optional search keyword
 * and search id, and the search result item that led to this page. getPageMap supplies the search
 * keys that get merged into each module and item map.
 */
package com.lanrera.zxbook.base.stat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class StatPageInfo implements Serializable {
    /**
     * Zero means no search. Then buildPageMap leaves out "search_id", and the search click and
     * exposure reports are skipped.
     */
    private int mSearchId;
    public String mPageName;
    private String mKeyword;

    /**
     * When set, ClickTracker credits clicks on this page to this item's search id, keyword, target
     * and source.
     */
    private SearchItemInfo mParentInfo;

    public StatPageInfo(String pageName) {
        this(pageName, 0);
    }

    public StatPageInfo(String pageName, int searchId) {
        this(pageName, null, searchId);
    }

    public StatPageInfo(String pageName, String keyWord, int searchId) {
        mPageName = pageName;
        setKeyword(keyWord);
        setSearchId(searchId);
    }

    public int getSearchId() {
        return mSearchId;
    }

    public void setSearchId(int searchId) {
        mSearchId = searchId;
    }

    public String getPageName() {
        return mPageName;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public Map<String, String> getPageMap() {
        return buildPageMap(new HashMap<>());
    }

    /**
     * For example, keyword "tea" with search id 5 gives both keys, while an empty keyword and id 0
     * leave the map empty.
     */
    private Map<String, String> buildPageMap(Map<String, String> extras) {
        StatsUtils.putIfNotEmpty(extras, "search_key_word", getKeyword());
        StatsUtils.putIfNonZero(extras, "search_id", getSearchId());
        return extras;
    }

    public SearchItemInfo getParentInfo() {
        return mParentInfo;
    }

    public void setParentInfo(SearchItemInfo parentInfo) {
        mParentInfo = parentInfo;
    }
}
