/*
 * Shows one book in the reader's recommendation list: onBind hands the item, cast to ListItem, to
 * bindItem, which reports a one-time exposure stat, fills cover and name, sets a click handler and
 * colours the name from the current reader theme.
 */
package com.lanrera.zxbook.reader.page;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.ListItem;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.StringUtils;

/**
 * 阅读推荐页的书籍列表项
 */

public class ReadRecommendListItemHolder extends ArchViewHolder {

    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;

    @Override
    protected void onBind(BaseItem item, int position) {
        // Throws ClassCastException if the adapter passes any BaseItem other than a ListItem.
        bindItem((ListItem) item, position);
    }

    public ReadRecommendListItemHolder(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final ListItem item, final int position) {
        // 上报书籍的曝光事件
        if (item.mModuleInfo != null) {
            // The flag is set on mModuleInfo, so rebinding the same item after scrolling reports
            // nothing new; items with no module info are not reported.
            if (!item.mModuleInfo.hasExposed) {
                StatsUtils.trackModuleItemExposed(item.mModuleInfo, position, item.name, item.bookId);
                item.mModuleInfo.hasExposed = true;
            }
        }

        cover.setImageUrl(item.imgUrl);
        cover.setTag(item.bookMark);
        tvName.setText(StringUtils.fullToHalf(item.name));
        // A fresh listener on each bind makes the click carry this bind's item and position, not
        // those of a recycled row.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadRecommendListItemHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_BOOK_DETAIL_LIST_ITEM, item, position);
            }
        });

        // Read on every bind, so a theme change shows once rows are rebound.
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        tvName.setTextColor(theme.getProgressColor());
    }
}
