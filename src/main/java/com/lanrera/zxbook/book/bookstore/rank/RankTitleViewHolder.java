/*
 * Shows one rank tab. bindItem sets the title text, shows the selection indicator and uses red
 * text only for the selected tab. A click is reported as CHANGE_RANK_PAGE with the tab item and
 * position through the inherited onClick.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.utils.ResourceUtil;

public class RankTitleViewHolder extends ArchViewHolder {

    @BindView(R.id.rank_title)
    TextView rankTitle;
    @BindView(R.id.rank_selected)
    View rankSelected;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bindItem((RankTitleItem) baseItem, position);
    }

    public RankTitleViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(RankTitleItem item, int position) {
        // A null title is replaced in the item itself, so later reads of item.title also get the
        // empty string.
        if (item.title == null) {
            item.title = "";
        }
        rankTitle.setText(item.title);
        rankSelected.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        // Selected tabs use zx_color_red_100 and all other tabs use zx_color_black_40.
        rankTitle.setTextColor(ResourceUtil.getColor2(item.selected ? R.color.zx_color_red_100 : R.color.zx_color_black_40));

        // The listener is set again on each bind so it captures the current item and position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankTitleViewHolder.this.onClick(ArchClickListener.Action.CHANGE_RANK_PAGE, item, position);
            }
        });
    }

}
