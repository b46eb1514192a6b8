/*
 * Binds a chapter ad row by moving the item's ready-made ad view into this row's container, and
 * asks for a load through the click callback while the ad has not shown.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;

public class ChapterAdViewHolder extends ArchViewHolder<ChapterAdItem> {
    public ChapterAdViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(ChapterAdItem item, int position) {
        if (item.mAdView != null && item.mAdView.getParent() != null) {
            ViewGroup parent = (ViewGroup) item.mAdView.getParent();
            parent.removeView(item.mAdView);
        }
        ViewGroup container = (ViewGroup) itemView;
        container.removeAllViews();
        if (item.mAdView != null) {
            container.addView(item.mAdView);
        }
        if (!item.isAdShow) {
            onClick(ArchClickListener.Action.CHAPTER_LOAD_AD, item, position);
        }
    }
}
