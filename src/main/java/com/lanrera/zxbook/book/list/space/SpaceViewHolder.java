/*
 * Sizes an empty spacer view: each bind replaces the item view's layout params with the Space's
 * width and height.
 */
package com.lanrera.zxbook.book.list.space;

import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;

public class SpaceViewHolder extends ArchViewHolder {

    private View spaceView;

    public SpaceViewHolder(View itemView) {
        super(itemView);
        spaceView = itemView;
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindSpace((Space) item, position);
    }

    protected void bindSpace(Space space, int position) {
        // Fresh params on each bind mean a previous spacer's size never carries over. Values may
        // be pixel sizes or constants such as the MATCH_PARENT height the scroll rows pass.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(space.width, space.height);
        spaceView.setLayoutParams(layoutParams);
    }

}
