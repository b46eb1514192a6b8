/*
 * Carries the category cards that BookCategoryListViewHolder lays out in a two-column grid.
 */
package com.lanrera.zxbook.book.bookstore.category;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.List;

public class BookCategoryListItem implements BaseItem {
    public List<BookCategoryItem> mOneBookCategoryItems;

}
