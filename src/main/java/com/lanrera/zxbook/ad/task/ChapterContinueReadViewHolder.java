/*
 * Binds the continue-reading row. It sends an exposure stat the first time an item is bound and,
 * on click, sends a click stat and then forwards CHAPTER_CONTINUE_READ through the holder's click
 * callback.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.util.HashMap;

public class ChapterContinueReadViewHolder extends ArchViewHolder<ChapterContinueReadItem> {
    public ChapterContinueReadViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onBind(ChapterContinueReadItem item, int position) {
        HashMap<String, String> map = new HashMap<>();
        if (!item.mHasExposed) {
            StatsUtils.dispatchEvent("chapter_ad_continue_read_exposed", "read_chapter_ad", map);
            item.mHasExposed = true;
        }
        itemView.setOnClickListener(v -> onItemClick(item, position, v));
    }

    private void onItemClick(ChapterContinueReadItem item, int position, View v) {
        StatsUtils.dispatchEvent("chapter_ad_continue_read_click", "read_chapter_ad", new HashMap<>());
        onClick(ArchClickListener.Action.CHAPTER_CONTINUE_READ, item, position);
    }
}
