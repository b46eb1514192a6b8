/*
 * Shows the search result count line. The constructor finds the title view once, and each bind
 * formats the zx_search_count string with the item's totalRow and sets it as the title.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SearchResultCountItem;

public class SearchResultCountViewHolder extends ArchViewHolder {

    TextView titleView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindCount((SearchResultCountItem) item, position);
    }


    public SearchResultCountViewHolder(View convertView) {
        super(convertView);
        titleView = itemView.findViewById(R.id.title);
    }

    protected void bindCount(SearchResultCountItem item, int position) {
        titleView.setText(itemView.getContext().getString(R.string.zx_search_count, item.totalRow));
    }
}
