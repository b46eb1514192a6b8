/*
 * Shows one book row of a column module. bindItem fills the cover, name, author, description,
 * first tag, category and price mark from an ItemsBean, then wires a click that notifies the
 * listener, logs stats and opens the reader or the detail page. onBind casts the generic item to
 * ItemsBean, so only that type may be bound here. onViewRecycled clears the cover image.
 */
package com.lanrera.zxbook.book.homepage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.view.StrokeImageView;

public class ColumnBookListItemViewHolder extends ArchViewHolder {
    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.tv_tag)
    TextView tvTag;
    @BindView(R.id.tv_category)
    TextView tvCategory;

    private ColumnBookListItem.ItemsBean item;

    public ColumnBookListItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        // Throws ClassCastException if any other BaseItem is bound to this holder.
        bindItem((ColumnBookListItem.ItemsBean) item, position);
    }

    protected void bindItem(ColumnBookListItem.ItemsBean item, int position) {
        this.item = item;
        // The flag is stored on the ModuleInfo object, so a row that is rebound after scrolling
        // does not report its exposure again.
        if (item.mModuleInfo != null && !item.mModuleInfo.hasExposed) {
            StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.name, item.bookId);
            item.mModuleInfo.hasExposed = true;
        }

        // Only the first tag is shown. A null or empty list hides the view, and so does an empty
        // first tag through setTextOrHide.
        if (item.tags == null || item.tags.isEmpty()) {
            tvTag.setVisibility(View.GONE);
        } else {
            setTextOrHide(tvTag, item.tags.get(0));
        }

        setTextOrHide(tvCategory, item.category);

        if (!TextUtils.isEmpty(this.item.mark)) {
            // Only limited_free gets the free background. Any other type with a mark, including a
            // null type, gets the discount background.
            if (HomePageBean.ModuleBean.TYPE_LIMITED_FREE.equals(this.item.type)) {
                tvMark.setBackgroundResource(R.drawable.zx_bg_home_limited_free_mark);
            } else {
                tvMark.setBackgroundResource(R.drawable.zx_bg_home_limited_discount_mark);
            }
            tvMark.setText(this.item.mark);
            tvMark.setVisibility(View.VISIBLE);
        } else {
            tvMark.setVisibility(View.GONE);
        }

        tvName.setText(this.item.name);
        tvAuthor.setText(this.item.author);
        tvDesc.setText(this.item.shortDesc);
        ImageUtils.loadRoundedImage(itemView.getContext(), cover, this.item.imgUrl, 2);
        // Each bind sets a new listener over the old one, so a recycled row always acts on the
        // book it was last bound to.
        itemView.setOnClickListener(view -> {
            ArchClickListener archClickListener = getArchClickListener();
            if (archClickListener != null) {
                archClickListener.onClick(ArchClickListener.Action.COMMON_ITEM_CLICK, item, position);
            }
            if (this.item.mModuleInfo != null) {
                StatsUtils.trackModuleItemClick(this.item.mModuleInfo, position, this.item.name, this.item.bookId);
            }
            // Only the exact value reader opens the reader, passing the book id and the constant
            // 3. Anything else, including null, opens the detail page.
            if ("reader".equals(this.item.targetType)) {
                ReaderActivity.startByBookId(itemView.getContext(), this.item.bookId, 3);
            } else {
                BookDetailActivity.start(itemView.getContext(), this.item.bookId, "ColumnBookListItemViewHolder");
            }
        });
    }

    /**
     * Hides the view for null or empty text, and makes it visible again otherwise, because a
     * recycled row may have been hidden by an earlier bind.
     */
    private void setTextOrHide(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageUtils.clearImage(cover);
    }
}
