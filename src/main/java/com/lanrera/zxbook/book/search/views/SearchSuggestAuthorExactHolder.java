/*
 * Binds an exact author suggestion. It records an exposure when the item carries ItemInfo, shows
 * the item's display title, and reports a tap as CHARGE_TO_SEARCH_SUGGEST. tvName is filled by
 * ButterKnife in the constructor through the generated _ViewBinding class.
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
import com.lanrera.zxbook.book.search.items.SearchSuggestAuthorExact;

public class SearchSuggestAuthorExactHolder extends ArchViewHolder {

    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchSuggestAuthorExact author = (SearchSuggestAuthorExact) item;
        bindAuthor(author, position);
    }

    public SearchSuggestAuthorExactHolder(View itemView) {
        super(itemView);
        // tvName stays null until this binding runs, so it must finish before any onBind call.
        ButterKnife.bind(this, itemView);
    }

    protected void bindAuthor(final SearchSuggestAuthorExact author, final int position) {
        ItemInfo itemInfo = author.getItemInfo();
        // Items without ItemInfo are shown without an exposure call. exposed() is invoked on every
        // bind of the item, including rebinds.
        if (itemInfo != null) {
            itemInfo.exposed();
        }
        tvName.setText(author.getDisplayTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's this must be named here. Inside the anonymous class, an unqualified
                // onClick would resolve to the listener's own one-argument onClick(View) and fail
                // to compile.
                SearchSuggestAuthorExactHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_SUGGEST, author, position);
            }
        });
    }
}
