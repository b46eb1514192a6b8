/*
 * Renders a BookStoreEntryItem as a titled row, reports its exposure once and passes taps into
 * ArchViewHolder's click path. onBind casts the generic item, so this holder fits only
 * BookStoreEntryItem rows.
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
import com.lanrera.zxbook.base.stat.StatsUtils;

public class BookStoreEntryViewHolder extends ArchViewHolder {

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((BookStoreEntryItem) item, position);
    }

    @BindView(R.id.tv_name)
    TextView tvName;

    public BookStoreEntryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(BookStoreEntryItem item, int position) {
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            // The entry has no numeric id, so 0L is reported as the id.
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.title, 0L);
            item.mModuleInfo.hasExposed = true;
        }
        tvName.setText(item.title);
        // Only position 0 gets the hotsale background. Every other row uses the end background, so
        // positions 1 and 5 look the same.
        itemView.setBackgroundResource(position == 0 ? R.drawable.zx_bg_bookstore_entry_hotsale : R.drawable.zx_bg_bookstore_entry_end);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookStoreEntryViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_STORE_ENTRY_ITEM, item, position);
            }
        });
    }
}
