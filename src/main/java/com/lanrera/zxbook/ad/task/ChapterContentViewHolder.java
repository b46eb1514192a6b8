/*
 * Renders a chapter row by rebuilding its container on every bind: an optional title view, then
 * one content TextView per non-blank line of the body.
 */
package com.lanrera.zxbook.ad.task;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChapterContentViewHolder extends ArchViewHolder<ChapterContentItem> {
    private LinearLayout contentContainer;

    public ChapterContentViewHolder(View itemView) {
        super(itemView);
        contentContainer = itemView.findViewById(R.id.ll_container);
    }

    @Override
    protected void onBind(ChapterContentItem item, int position) {
        contentContainer.removeAllViews();
        if (!TextUtils.isEmpty(item.mTitle)) {
            TextView title = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_chapter_item_title, null);
            title.setText(item.mTitle);
            contentContainer.addView(title);
        }

        if (!TextUtils.isEmpty(item.mContentText)) {
            String[] texts = item.mContentText.split("\n");
            List<String> list = new ArrayList<>();
            for (String text : texts) {
                if (!TextUtils.isEmpty(text.replaceAll("\\s", ""))) {
                    list.add(text.trim());
                }
            }

            for (String listStr : list) {
                TextView content = (TextView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.zx_chapter_item_content, null);
                content.setText(listStr);
                contentContainer.addView(content);
            }
        }

    }
}
