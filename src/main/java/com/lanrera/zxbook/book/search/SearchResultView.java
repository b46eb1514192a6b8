/*
 * Lets callers fill the special result list, show or hide the local-search tab, and receive filter
 * choices.
 */
package com.lanrera.zxbook.book.search;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.Collection;

public interface SearchResultView {
    void addItems(Collection<? extends BaseItem> items);
    void setLocalTabVisible(boolean visible);
    void setOnFilterChangedListener(SearchFilterDialog.FilterChangeListener listener);
}
