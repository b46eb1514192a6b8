/*
 * Generic base item typed by its row class. Each row carries a book id, a name and a download
 * state.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.BaseItem;

public class DownloadableBookListItem<T extends DownloadableBookListItem.ItemsBean> implements BaseItem {
    public static class ItemsBean implements BaseItem {
        public long bookId;
        public String name;
        public int downloadStatus;  // 下载 0-可下载   1-进入书架
    }
}
