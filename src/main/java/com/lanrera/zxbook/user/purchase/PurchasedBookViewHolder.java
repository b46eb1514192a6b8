/*
 * Binds one PurchasedBookItem to its row. It reports the row's first exposure, fills in the name,
 * author, cover and chapter label, and attaches three click handlers. The whole row and the
 * book-detail button open the same book detail screen. The purchase-detail button opens
 * PurchasedBookDetailFragment with the book's name and id.
 */
package com.lanrera.zxbook.user.purchase;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.widget.BookView;

public class PurchasedBookViewHolder extends ArchViewHolder {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_purchased)
    TextView tvPurchased;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_book_detail)
    TextView tvBookDetail;
    @BindView(R.id.tv_purchase_detail)
    TextView tvPurchaseDetail;

    public PurchasedBookViewHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields through PurchasedBookViewHolder_ViewBinding, so every bound
        // id must exist in the row layout.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // The cast only holds for items registered to this holder; any other item type throws
        // ClassCastException.
        bindItem((PurchasedBookItem) item, position);
    }

    protected void bindItem(PurchasedBookItem item, int pos) {
        // hasExposed is stored on the item rather than the holder. A row that scrolls away and
        // back, or is bound by a recycled holder, is reported only once.
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, pos, item.name, item.bookId);
            item.mModuleInfo.hasExposed = true;
        }

        // A positive count shows a label built around the number; null, zero or a negative count
        // shows a fixed label.
        if (item.purchasedChapterSize != null && item.purchasedChapterSize > 0) {
            tvPurchased.setText("\u5171 " + item.purchasedChapterSize + " \u7ae0");
        } else {
            tvPurchased.setText("\u5168\u672c");
        }

        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        cover.setImageUrl(item.coverUrl);
        // Listeners are replaced on every bind, so a recycled holder acts on the book it currently
        // shows.
        itemView.setOnClickListener(v -> onItemClick(item, v));
        tvBookDetail.setOnClickListener(v -> onDetailClick(item, v));
        tvPurchaseDetail.setOnClickListener(v -> onPurchaseDetailClick(item, v));
    }

    private void onItemClick(PurchasedBookItem item, View v) {
        BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder");
    }


    private void onDetailClick(PurchasedBookItem item, View v) {
        BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder");
    }

    private void onPurchaseDetailClick(PurchasedBookItem item, View v) {
        PurchasedBookDetailFragment.open(itemView.getContext(), item.name, item.bookId);
    }

}
