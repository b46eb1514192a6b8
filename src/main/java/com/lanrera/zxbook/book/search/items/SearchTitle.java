/*
 * A title row for search sections that adds a subtitle, a booklist id and an ItemInfo.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.list.title.Title;

/**
 * 搜索标题
 */
public class SearchTitle extends Title {
    public String mSubTitle;
    public int mBooklistId;


    ItemInfo mItemInfo;

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.mItemInfo = itemInfo;
    }
}
