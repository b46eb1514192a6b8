// Stand-in for BaseRecyclerViewAdapterHelper's draggable adapter (com.chad.library.adapter.base.BaseItemDraggableAdapter); the app binds rows only.
package com.chad.library.adapter.base;

import java.util.List;

/**
 * No drag or swipe support, unlike the library's class.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
