/*
 * Placeholder row for an empty search. Binding only casts the item to SearchEmptyItem, which
 * throws for any other type, and sets nothing, so the row shows its layout as inflated.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SearchEmptyItem;

public class SearchEmptyViewHolder extends ArchViewHolder {

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((SearchEmptyItem) item, position);
    }

    public SearchEmptyViewHolder(View convertView) {
        super(convertView);
    }

    protected void bindItem(SearchEmptyItem item, int position) {
    }

}
