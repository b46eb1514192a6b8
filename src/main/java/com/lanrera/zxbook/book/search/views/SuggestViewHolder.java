/*
 * Binds a plain keyword suggestion: it shows the item's keyword and reports a tap as
 * CHARGE_TO_SEARCH_SUGGEST. tvName is filled by ButterKnife in the constructor through the
 * generated _ViewBinding class.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.SuggestItem;

public class SuggestViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        SuggestItem item = (SuggestItem) baseItem;
        bindSuggest(item, position);
    }

    public SuggestViewHolder(View itemView) {
        super(itemView);
        // tvName is null until this call, so it must finish before the first bind.
        ButterKnife.bind(this, itemView);
    }

    protected void bindSuggest(final SuggestItem item, final int position) {
        // Unlike the other suggestion holders, this one records no exposure and shows the raw
        // keyword rather than a display title.
        tvName.setText(item.keyword);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this selects the holder's onClick(action, item, position);
                // unqualified, the name would resolve to the listener's own onClick(View).
                SuggestViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_SUGGEST, item, position);
            }
        });
    }
}
