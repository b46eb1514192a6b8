/*
 * Binds a ListItem to a cover view and a name view, and reports each item's exposure for
 * statistics once. Clicks are forwarded to the base holder's onClick with a detail-list action.
 * ButterKnife fills the view fields in the constructor.
 */
package com.lanrera.zxbook.book.detail;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.StringUtils;

public class ListItemViewHolder extends ArchViewHolder {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem item, int position) {
        // Assumes the adapter passes only ListItem instances; any other item fails the cast.
        bindItem((ListItem) item, position);
    }

    public ListItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final ListItem item, final int position) {
        // The hasExposed flag lives on the item's ModuleInfo, so rebinding the same item, for
        // example after scrolling back, does not report it again.
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.name, item.bookId);
            item.mModuleInfo.hasExposed = true;
        }
        cover.setImageUrl(item.imgUrl);
        // The name passes through fullToHalf before it is displayed.
        tvName.setText(StringUtils.fullToHalf(item.name));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListItemViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_DETAIL_LIST_ITEM, item, position);
            }
        });
    }
}
