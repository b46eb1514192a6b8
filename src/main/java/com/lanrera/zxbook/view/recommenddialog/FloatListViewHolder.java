/*
 * Binds a recommended book (cover, name and selected marker) into a list row. Tapping the row
 * toggles the book's selection and reports each toggle as CHARGE_TO_BOOK_SHELF_ITEM, with the book
 * and its position. ButterKnife injects the views in the constructor.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BookView;

public class FloatListViewHolder extends ArchViewHolder {


    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_selected)
    TextView tvSelected;

    public FloatListViewHolder(View itemView) {
        super(itemView);
        // This must run before any bind, because the three view fields stay null until ButterKnife
        // fills them.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindBook((RecommendDialogBean.WindowContentBean.BooksBean) data, position);
    }

    protected void bindBook(RecommendDialogBean.WindowContentBean.BooksBean book, int position) {
        // Both states are pushed, so a recycled view that was selected loses its selected look when
        // bound to an unselected book.
        tvSelected.setSelected(book.selected);
        cover.setImageUrl(book.coverUrl);
        tvName.setText(book.name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the bound bean itself. The new state therefore survives
                // rebinding of the same bean, and whoever holds the list sees it when the click is
                // forwarded.
                book.selected = !book.selected;
                tvSelected.setSelected(book.selected);
                FloatListViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_SHELF_ITEM, book, position);
            }
        });
    }
}
