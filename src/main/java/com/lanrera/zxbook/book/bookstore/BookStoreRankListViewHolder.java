/*
 * Shows one ranking row: cover, title, author, description and a rank number drawn on a badge
 * chosen by position. A tap anywhere on the row goes to the owning listener with the default
 * action, the item and its position.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreRankListViewHolder extends ArchViewHolder {
    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_rank)
    TextView tvRank;

    @Override
    protected void onBind(BaseItem item, int position) {
        // Assumes this holder is only ever given BookStoreRankListItem; any other item type throws
        // ClassCastException.
        bindItem(((BookStoreRankListItem) item), position);
    }

    public BookStoreRankListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final BookStoreRankListItem item, final int position) {
        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        tvDesc.setText(item.shortDesc);
        // Ranks are 1-based; e.g. position 0 shows "1" on the first-place badge, and position 3
        // shows "4" on the shared badge used from fourth place on.
        tvRank.setText(String.valueOf(position + 1));
        switch (position) {
            case 0:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_first);
                break;
            case 1:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_second);
                break;
            case 2:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_third);
                break;
            default:
                tvRank.setBackgroundResource(R.drawable.zx_ic_bookstore_rank_list_other);
                break;
        }
        // Cover corners are rounded with a radius of 2, in the unit ImageUtils takes.
        ImageUtils.loadRoundedImage(itemView.getContext(), cover, item.coverUrl, 2);
        // A new listener is set on every bind so that the captured item and position match the
        // data the recycled row now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookStoreRankListViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
