/*
 * Draws one side bar label, colored and marked selected from the item's flag, and reports taps on
 * the label with the side item action.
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
import com.lanrera.zxbook.utils.ResourceUtil;

public class BookStoreSideBarViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem(((BookStoreSideBarItem) item), position);
    }

    public BookStoreSideBarViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final BookStoreSideBarItem item, final int position) {
        tvName.setText(item.name);
        // Color and selected state are both set on every bind, so a recycled row never keeps the
        // previous entry's highlight.
        tvName.setTextColor(ResourceUtil.getColor2(item.selected ? R.color.zx_main_theme_color : R.color.zx_text_color_black_60));
        tvName.setSelected(item.selected);
        // Only the label is clickable, not the whole row; the listener is replaced on each bind so
        // it captures the current item and position.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookStoreSideBarViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_STORE_SIDE_ITEM, item, position);
            }
        });
    }
}
