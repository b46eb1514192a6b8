/*
 * Binds an ImageNameReadCount to a cell with a cover, a name and a read count, and opens its link
 * on tap. bind records exposure and keeps the item for onClick, which records the click before
 * routing. onViewRecycled clears the cover.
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

public class ImageNameReadCountViewHolder extends ArchViewHolder implements View.OnClickListener {
    private BookView bookView;
    private TextView nameView;
    private TextView readCountView;

    public ImageNameReadCountViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        readCountView = itemView.findViewById(R.id.tv_read_count);

        itemView.setOnClickListener(this);
    }

    /**
     * Set on each bind. onClick needs it, so a bind must come first.
     */
    private ImageNameReadCount item;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bind((ImageNameReadCount) baseItem, position);
    }

    protected void bind(ImageNameReadCount item, int position) {
        // itemInfo must be non-null here and in onClick.
        item.itemInfo.exposed();
        this.item = item;

        bookView.setImageUrl(item.imageUrl);
        bookView.setTag(item.tag);
        // The name goes through fullToHalf. The read count is set exactly as given.
        nameView.setText(StringUtils.fullToHalf(item.name));
        readCountView.setText(item.readCount);
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        item.itemInfo.clicked();
        Router.handleUri(v.getContext(), Uri.parse(item.linkUrl));
    }
}
