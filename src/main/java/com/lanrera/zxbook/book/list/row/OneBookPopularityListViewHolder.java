/*
 * Binds a OneBookPopularityList to a row with a cover, name, popularity list, description, author,
 * category and read count, and opens its link on tap. ThreeRowHorizontalScrollItemViewHolder
 * builds three of these over its child views and calls bind and onViewRecycled on them directly.
 * Each instance registers its own click listener on its view.
 */
package com.lanrera.zxbook.book.list.row;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router;

public class OneBookPopularityListViewHolder extends ArchViewHolder implements View.OnClickListener {

    private BookView bookView;
    private TextView authorView;
    private TextView nameView;
    private TextView descView;
    private TextView popularityListView;
    private TextView categoryView;
    private TextView readCountView;

    public OneBookPopularityListViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        popularityListView = itemView.findViewById(R.id.tv_popularity_list);
        descView = itemView.findViewById(R.id.tv_desc);
        authorView = itemView.findViewById(R.id.tv_author);
        categoryView = itemView.findViewById(R.id.tv_category);
        readCountView = itemView.findViewById(R.id.tv_read_count);

        itemView.setOnClickListener(this);
    }

    private OneBookPopularityList item;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((OneBookPopularityList) baseItem, position);
    }

    protected void bind(OneBookPopularityList item, int position) {
        // The item and its itemInfo must be non-null. The three-row holder passes its books
        // without checking them.
        item.itemInfo.exposed();
        this.item = item;

        bookView.setImageUrl(item.imageUrl);
        // Here the cover badge takes the mark field, where the other holders pass tag.
        bookView.setTag(item.mark);
        nameView.setText(item.name);
        popularityListView.setText(item.popularityList);
        descView.setText(item.desc);
        authorView.setText(item.author);
        categoryView.setText(item.category);
        readCountView.setText(item.readCount);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        // Records the click before routing to the book's link.
        item.itemInfo.clicked();
        Router.handleUri(v.getContext(), Uri.parse(item.linkUrl));
    }
}
