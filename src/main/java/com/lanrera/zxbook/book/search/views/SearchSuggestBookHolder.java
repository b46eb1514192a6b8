/*
 * Binds a book suggestion. It records an exposure when the item carries ItemInfo, loads the
 * rounded cover, shows the display title, and reports a tap as CHARGE_TO_SEARCH_SUGGEST. The two
 * view fields are filled by ButterKnife in the constructor through the generated _ViewBinding
 * class.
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
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.search.items.SearchSuggestBook;

public class SearchSuggestBookHolder extends ArchViewHolder {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_book)
    ImageView mIvBook;

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchSuggestBook book = (SearchSuggestBook) item;
        bindBook(book, position);
    }

    public SearchSuggestBookHolder(View itemView) {
        super(itemView);
        // Both view fields are null until this binding runs, so it must precede any bind.
        ButterKnife.bind(this, itemView);
    }

    protected void bindBook(final SearchSuggestBook book, final int position) {
        ItemInfo itemInfo = book.itemInfo;
        // Unlike the other suggestion holders, this one reads the itemInfo field directly. Items
        // without it are shown without an exposure call.
        if (itemInfo != null) {
            itemInfo.exposed();
        }
        // The cover is reloaded on every bind, replacing whatever image a recycled view held from
        // its previous item.
        ImageUtils.loadRoundedImage(itemView.getContext(), mIvBook, book.coverUrl, 4);
        tvName.setText(book.getDisplayTitle());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's this must be named here; otherwise the call would resolve to the
                // listener's own onClick(View) and fail to compile.
                SearchSuggestBookHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_SUGGEST, book, position);
            }
        });
    }
}
