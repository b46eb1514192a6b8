/*
 * Fixes ActionItem to the homepage column book bean, so holders receive a typed ItemsBean.
 */
package com.lanrera.zxbook.book.history;

import com.lanrera.zxbook.book.homepage.ColumnBookListItem;

public class BookListActionItem extends ActionItem<ColumnBookListItem.ItemsBean> {

    public BookListActionItem(ColumnBookListItem.ItemsBean item) {
        super(item);
    }
}
