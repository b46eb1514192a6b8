/*
 * Binds a BaseEmptyItem into a spacer row: the container gets the item's height and padding, and
 * an inner view is coloured or hidden.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

public class ArchEmptyViewHolder extends ArchViewHolder {
    FrameLayout container;
    View emptyView;

    @Override
    protected void onBind(BaseItem data, int position) {
        // The registry must map this holder only to BaseEmptyItem, since the cast fails for any
        // other item.
        bindEmptyItem((BaseEmptyItem) data, position);
    }

    public ArchEmptyViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.fl_contain);
        emptyView = itemView.findViewById(R.id.empty_view);
    }

    protected void bindEmptyItem(BaseEmptyItem item, int position) {
        // Width fills the parent; height comes straight from the item, so a layout constant such
        // as WRAP_CONTENT works too.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height);
        container.setLayoutParams(layoutParams);
        // Integer.MAX_VALUE marks "no colour": the inner view is then hidden and only the empty
        // space remains.
        if (item.color != Integer.MAX_VALUE) {
            emptyView.setBackgroundColor(item.color);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        container.setPadding(item.paddingLeft, item.paddingTop, item.paddingRight, item.paddingBottom);
    }
}
