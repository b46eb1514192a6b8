/*
 * Binds a ChapterItem to a catalog row. It shows a lock icon, a page number or nothing on the
 * right, and colors the title by highlight and download state from the item's ReaderTheme. A tap
 * is forwarded as a TO_READER action before a click stat is recorded.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class ChapterItemViewHolder extends ArchViewHolder {
    private TextView summaryView;
    private TextView freeView;
    private ImageView lockView;

    public ChapterItemViewHolder(View itemView) {
        super(itemView);
        summaryView = itemView.findViewById(R.id.tv_summary);
        freeView = itemView.findViewById(R.id.tv_free);
        lockView = itemView.findViewById(R.id.iv_lock);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        // Assumes the adapter routes only ChapterItem data to this holder; anything else fails the
        // cast.
        bindChapter((ChapterItem) data, position);
    }

    protected void bindChapter(final ChapterItem item, final int position) {
        ReaderTheme theme = item.getTheme();
        freeView.setTextColor(theme.getTertiaryColor());
        // A downloaded chapter never shows the lock, even when needBuy is true.
        if (!item.hasDownload() && item.needBuy()) {
            lockView.setImageResource(theme.getLockIconRes());
            freeView.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
        } else if (item.mPageIndex != 0) {
            freeView.setText(String.valueOf(item.mPageIndex));
            freeView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.GONE);
        } else {
            freeView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
        }
        summaryView.setText(item.getName());
        // Highlight takes priority over download state; downloaded rows use the main text color
        // and the rest use the subtitle color.
        if (item.isHighLight()) {
            summaryView.setTextColor(theme.getHighlightColor());
        } else if (item.hasDownload()) {
            summaryView.setTextColor(theme.getTextColor());
        } else {
            summaryView.setTextColor(theme.getSubtitleColor());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on every bind, so it always carries the current item
                // and position.
                ChapterItemViewHolder.this.onClick(ArchClickListener.Action.TO_READER, item, position);
                StatsUtils.trackClickCatalogItem();
            }
        });
    }

}
