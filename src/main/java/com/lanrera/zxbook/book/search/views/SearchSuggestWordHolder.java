/*
 * Binds a suggested search word. It records an exposure when the item carries ItemInfo, shows the
 * display title, and reports a tap as CHARGE_TO_SEARCH_SUGGEST. tvName is filled by ButterKnife in
 * the constructor through the generated _ViewBinding class.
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
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.search.items.SearchSuggestWord;

public class SearchSuggestWordHolder extends ArchViewHolder {

    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchSuggestWord word = (SearchSuggestWord) item;
        bindWord(word, position);
    }

    public SearchSuggestWordHolder(View itemView) {
        super(itemView);
        // tvName is null until this call, so it must finish before the first bind.
        ButterKnife.bind(this, itemView);
    }

    protected void bindWord(final SearchSuggestWord word, final int position) {
        ItemInfo itemInfo = word.getItemInfo();
        // Words without ItemInfo are still displayed; exposed() runs on every bind that has
        // ItemInfo.
        if (itemInfo != null) {
            itemInfo.exposed();
        }
        tvName.setText(word.getDisplayTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this picks the holder's three-argument onClick over the listener's
                // onClick(View), which an unqualified call would resolve to.
                SearchSuggestWordHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_SUGGEST, word, position);
            }
        });
    }
}
