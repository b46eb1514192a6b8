/*
 * Holds one column module of the home page as a list item, with its id, title, link, an end time
 * paired with a server time, and stats module info. Each book row is an ItemsBean that carries the
 * fields the column view holder shows.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.List;

public class ColumnBookListItem extends DownloadableBookListItem<ColumnBookListItem.ItemsBean> {
    public int id;
    public String title;
    public String linkUrl;
    public long endTime;
    public long serverTime;
    public ModuleInfo mModuleInfo;

    public ColumnBookListItem(long endTime, long serverTime, int id, String title, String linkUrl) {
        this.endTime = endTime;
        this.serverTime = serverTime;
        this.id = id;
        this.title = title;
        this.linkUrl = linkUrl;
    }

    public static class ItemsBean extends DownloadableBookListItem.ItemsBean {
        public int wordCount;
        public String author; //作者
        public String shortDesc; //简介
        public String imgUrl;
        public String type;  //标志类型：限免、限折
        public String mark; //一折，0.8折，免费
        public String endStatus;
        public String category; // 类型 现改成标签
        public List<String> tags;

        public String targetType;
        public long lastReadTime;
        /**
         * Stats module info for this row. The view holder reports an exposure once for each
         * ModuleInfo object through its hasExposed flag, and reports every click.
         */
        public ModuleInfo mModuleInfo;

        public ItemsBean(long bookId, String author, String name, String shortDesc, String imgUrl,
                  String type, String mark, String category, List<String> tags,
                  int wordCount, long lastReadTime) {
            // bookId and name are inherited from DownloadableBookListItem.ItemsBean. targetType
            // and mModuleInfo are not set here and stay null until assigned, so the view holder
            // then opens the detail page and skips stats.
            this.bookId = bookId;
            this.author = author;
            this.name = name;
            this.shortDesc = shortDesc;
            this.imgUrl = imgUrl;
            this.type = type;
            this.mark = mark;
            this.category = category;
            this.tags = tags;
            this.wordCount = wordCount;
            this.lastReadTime = lastReadTime;
        }
    }
}
