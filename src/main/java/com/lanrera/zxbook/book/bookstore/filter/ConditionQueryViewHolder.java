/*
 * Shows one ConditionQueryItem in a list row. The constructor injects the views, onBind casts the
 * generic item, and bindItem fills the text and cover. It also records an exposure and installs a
 * click handler that reports the click and then forwards the default action. The word count and
 * its divider are shown or hidden together, depending on whether the item has a count.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BookView;

public class ConditionQueryViewHolder extends ArchViewHolder {

    @Override
    protected void onBind(BaseItem item, int position) {
        // Throws ClassCastException if any other item type is bound to this holder.
        bindItem((ConditionQueryItem) item, position);
    }

    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_word_counts)
    TextView tvWordCounts;
    @BindView(R.id.second_divider)
    View secondDivider;

    public ConditionQueryViewHolder(View itemView) {
        super(itemView);
        // Must run before any bind, because bindItem dereferences every injected field.
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(ConditionQueryItem item, int position) {
        // Runs on every bind, so a row scrolled back into view calls exposed() again.
        if (item.mItemInfo != null) {
            item.mItemInfo.moduleInfo.hasExposed = true;
            item.mItemInfo.exposed();
        }

        tvName.setText(item.name);

        tvAuthor.setText(item.author);

        tvDesc.setText(item.shortDesc);

        cover.setImageUrl(item.coverUrl);
        cover.setTag(item.tag);
        // 上报点击
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.mItemInfo != null) {
                    // The bind-time position is written just before clicked() so that the report
                    // carries this row's index.
                    item.mItemInfo.position = position;
                    item.mItemInfo.clicked();
                }
                //默认动作
                ConditionQueryViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_DEFAULT, item, position);
            }
        });
        // TextUtils.isEmpty treats null and "" alike, and both hide the count together with its
        // divider so no stray separator remains.
        if (TextUtils.isEmpty(item.wordCounts)) {
            tvWordCounts.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly because a recycled row may have been hidden for an
            // earlier item.
            tvWordCounts.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            tvWordCounts.setText(item.wordCounts);
        }
    }
}
