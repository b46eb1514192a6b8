/*
 * Binds the heading shown above search results. It records an exposure when the item carries
 * ItemInfo, builds a highlighted sentence with the item's subtitle quoted inside fixed text, and
 * reports a tap as ACTION_ITEM_CLICK. The view is looked up directly with findViewById, so no
 * generated binding class is involved.
 */
package com.lanrera.zxbook.book.search.views;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;
import com.lanrera.zxbook.book.search.items.SearchTitle;
import com.lanrera.zxbook.utils.HighlightBuilder;
import com.lanrera.zxbook.utils.ResourceUtil;

public class SearchTitleViewHolder extends ArchViewHolder {

    /**
     * The field is protected so that subclasses can reach the same TextView when they override
     * bindTitle.
     */
    protected TextView titleText;

    @Override
    protected void onBind(BaseItem item, int position) {
        SearchTitle title = (SearchTitle) item;
        bindTitle(title, position);
    }

    public SearchTitleViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_name);
    }

    protected void bindTitle(SearchTitle title, int position) {
        ItemInfo itemInfo = title.getItemInfo();
        // Titles without ItemInfo are shown without an exposure call.
        if (itemInfo != null) {
            itemInfo.exposed();
        }
        // The text is built in three pieces: a fixed prefix, the item's mSubTitle, and a fixed
        // suffix. The subtitle is paired with the red text color and the two fixed pieces with the
        // normal text color.
        SpannableStringBuilder builder = HighlightBuilder.span("搜过“")
                .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color))
                .append(title.mSubTitle)
                .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color_red))
                .append("”的人都在看")
                .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color))
                .build();
        titleText.setText(builder);
        // The listener is replaced on every bind so that it captures the current title and
        // position.
        itemView.setOnClickListener(v -> onTitleClick(title, position, v));
    }

    private void onTitleClick(SearchTitle title, int position, View v) {
        onClick(ArchClickListener.Action.ACTION_ITEM_CLICK, title, position);
    }


}
