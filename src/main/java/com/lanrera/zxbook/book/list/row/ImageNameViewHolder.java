/*
 * Binds an ImageName to a cell with a cover, a name and an author, and opens its link on tap.
 * AbsFourBookOneRowViewHolder builds four of these over the cells of one row and calls bind,
 * onViewRecycled and setCompact on them itself.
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
import com.lanrera.zxbook.utils.StringUtils;

public class ImageNameViewHolder extends ArchViewHolder implements View.OnClickListener {
    private BookView bookView;
    private TextView nameView;
    private TextView authorView;

    public ImageNameViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);

        itemView.setOnClickListener(this);
    }

    private ImageName item;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((ImageName) baseItem, position);
    }

    protected void bind(ImageName item, int position) {
        // itemInfo may be null here. Only the statistics call is skipped, and the cell still binds
        // fully.
        if (item.itemInfo != null){
            item.itemInfo.exposed();
        }
        this.item = item;

        bookView.setImageUrl(item.imageUrl);
        bookView.setTag(item.tag);
        nameView.setText(StringUtils.fullToHalf(item.name));
        authorView.setText(item.author);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        if (item.itemInfo != null){
            item.itemInfo.clicked();
        }
        // Routing runs even when no click could be recorded.
        Router.handleUri(v.getContext(), Uri.parse(item.linkUrl));
    }

    /**
     * Passing true shows the author with 12sp name text. Passing false hides the author and uses
     * 14sp.
     */
    public void setCompact(boolean isCompact) {
        authorView.setVisibility(isCompact ? View.VISIBLE : View.GONE);
        nameView.setTextSize(isCompact ? 12 : 14);
    }
}
