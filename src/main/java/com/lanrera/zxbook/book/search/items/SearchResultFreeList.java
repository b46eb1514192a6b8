/*
 * A free-booklist search-result entry copied field by field from a response item. imgs is the same
 * array as the item's, so a change to either one shows in both.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.book.homepage.HomePageBean;

/**
 * 搜索的免费书单
 */
public class SearchResultFreeList extends BaseItemStat {
    public int taskFreelistId;
    public String name;
    public String[] imgs;
    public String desc;

    public SearchResultFreeList(HomePageBean.ModuleBean.ItemsBean item) {
        this.taskFreelistId=item.taskFreelistId;
        this.name=item.name;
        this.imgs=item.imgs;
        this.desc=item.desc;
    }
}
