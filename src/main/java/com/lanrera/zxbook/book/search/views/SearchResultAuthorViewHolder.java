/*
 * Shows an author search result with its name and description. Bind first runs the base exposure
 * step, then sets a row tap that passes the author item and adapter position to the click listener
 * as an item click.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SearchResultAuthor;

public class SearchResultAuthorViewHolder extends SearchResultBaseHolder {
    private final TextView authorView;
    private final TextView descView;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindAuthor((SearchResultAuthor) item, position);
    }

    public SearchResultAuthorViewHolder(View convertView) {
        super(convertView);
        authorView = itemView.findViewById(R.id.tv_author);
        descView = itemView.findViewById(R.id.tv_desc);
    }

    protected void bindAuthor(final SearchResultAuthor author, final int position) {
        // super.onBind reaches the exposure logic in SearchResultBaseHolder; calling this class's
        // own onBind would loop back here.
        super.onBind(author, position);
        authorView.setText(author.author);
        descView.setText(author.desc);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, and a tap is dropped when none is attached.
                ArchClickListener itemClickListener = getArchClickListener();
                if (itemClickListener != null) {
                    itemClickListener.onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, author, position);
                }
            }
        });
    }
}
