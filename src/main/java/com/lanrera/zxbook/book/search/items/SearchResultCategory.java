/*
 * A category search-result entry copied from a response item, keeping the raw books list next to a
 * list of OneBookDownload rows that starts empty.
 */
package com.lanrera.zxbook.book.search.items;

import com.google.gson.annotations.Expose;
import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.row.OneBookDownload;

import java.util.ArrayList;
import java.util.List;

public class SearchResultCategory extends BaseItemStat{
    public int id;
    public int pid;
    public String channel;
    public String name;
    public String imgUrl;

    public List<HomePageBean.ModuleBean.ItemsBean> books;

    /**
     * When the Gson instance honours Expose annotations, this field is left out of both
     * serialization and deserialization; it starts as an empty list.
     */
    @Expose(deserialize = false, serialize = false)
    public List<OneBookDownload> mBooks = new ArrayList<>();

    public SearchResultCategory(HomePageBean.ModuleBean.ItemsBean item) {
        this.id=item.id;
        this.pid=item.pid;
        this.channel=item.channel;
        this.name=item.name;
        this.imgUrl=item.imgUrl;
        // books is shared with the source item and not copied.
        this.books=item.books;
    }
}
