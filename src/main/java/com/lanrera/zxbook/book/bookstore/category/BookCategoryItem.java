/*
 * Holds the data for one category card: name, link, target type, sub-category links and sample
 * books. BookCategoryViewHolder shows up to two sub-categories and two covers from these lists,
 * and BookCategoryListViewHolder opens the first book.
 */
package com.lanrera.zxbook.book.bookstore.category;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.List;

public class BookCategoryItem implements BaseItem{
    public List<SubCategoryItem> mSubItems;
    public String targetType;
    public String name;
    public String textColor;
    public List<BookItem> mBookItems;
    public String linkUrl;
    public ModuleInfo mModuleInfo;

    public static class BookItem {
        public String coverUrl;
        public String author;
        public long bookId;
        public String name;
        public String linkUrl;

    }

    public static class SubCategoryItem {
        public String linkUrl;
        public String title;
        public String channel;
        public String color;

    }
}
