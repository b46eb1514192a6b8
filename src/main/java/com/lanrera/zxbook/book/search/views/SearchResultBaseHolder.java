/*
 * Base for search result rows that only records exposure. onBind marks the item's ItemInfo exposed
 * when the item is a BaseItemStat and has one, and subclasses call super.onBind before filling
 * their own views.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.base.stat.ItemInfo;

public class SearchResultBaseHolder<T extends BaseItem> extends ArchViewHolder<T> {
    public SearchResultBaseHolder(View convertView) {
        super(convertView);
    }

    @Override
    protected void onBind(T item, int position) {
        if (item instanceof BaseItemStat) {
            ItemInfo itemInfo = ((BaseItemStat) item).getItemInfo();
            if (itemInfo != null) {
                itemInfo.exposed();
            }
        }
    }
}
