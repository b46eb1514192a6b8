/*
 * Binds a section heading in the search history list. It shows the title text, shows a delete icon
 * only when the item asks for it, and reports a tap on that icon as
 * CHARGE_TO_SEARCH_HISTORY_REMOVE. Both views are filled by ButterKnife in the constructor.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.TitleItem;

public class TitleViewHolder extends ArchViewHolder {
    /**
     * tvHot is bound to tv_title and holds whatever title the item carries.
     */
    @BindView(R.id.tv_title)
    TextView tvHot;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;

    @Override
    protected void onBind(BaseItem item, int position) {
        TitleItem titleItem = (TitleItem) item;
        bindTitleItem(titleItem, position);
    }

    public TitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindTitleItem(final TitleItem item, final int position) {
        tvHot.setText(item.title);
        // GONE hides the icon and removes its space, so a heading without delete shows the title
        // alone.
        ivDelete.setVisibility(item.showDel ? View.VISIBLE : View.GONE);
        // The listener is attached even when the icon is hidden. A GONE view receives no taps, so
        // the removal action only fires while showDel is true.
        ivDelete.setOnClickListener(v -> onDeleteClick(item, position, v));
    }

    private void onDeleteClick(TitleItem item, int position, View v) {
        onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_HISTORY_REMOVE, item, position);
    }
}
