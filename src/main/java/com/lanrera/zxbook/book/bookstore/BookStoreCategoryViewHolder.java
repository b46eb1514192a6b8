/*
 * Renders a BookStoreCategoryItem as a rounded image with a title, reports its exposure once and
 * passes taps into ArchViewHolder's click path. onBind casts the generic item, so this holder fits
 * only BookStoreCategoryItem rows.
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
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreCategoryViewHolder extends ArchViewHolder {

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((BookStoreCategoryItem) item, position);
    }

    @BindView(R.id.iv_category)
    StrokeImageView ivCategory;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    public BookStoreCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(BookStoreCategoryItem item, int position) {
        // hasExposed is kept on the item's ModuleInfo, so binding the same item again, for example
        // after scrolling back, reports nothing more.
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.name, item.id);
            item.mModuleInfo.hasExposed = true;
        }
        ImageUtils.loadRoundedImage(itemView.getContext(), ivCategory, item.imgUrl, 1);
        tvTitle.setText(item.name);
        // The listener captures the item and position of this bind and is replaced each time the
        // holder is rebound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookStoreCategoryViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_STORE_CATEGORY_ITEM, item, position);
            }
        });
    }
}
