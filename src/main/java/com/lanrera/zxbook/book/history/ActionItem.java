/*
 * Wraps a list item with two flags: whether the list is in action (multi-select) mode and whether
 * this row is selected. Holders read both to show and check a checkbox.
 */
package com.lanrera.zxbook.book.history;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.IActionItem;

public class ActionItem<T extends BaseItem> implements IActionItem {
    /**
     * When true, the holder shows the cover overlay and checkbox for this row.
     */
    private boolean action;
    //选中标记
    private boolean selected;

    private T item;

    public ActionItem(T item) {
        this.item = item;
    }

    public boolean isActionMode() {
        return action;
    }

    public void setActionMode(boolean action) {
        this.action = action;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public boolean hasSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Only the flags are printed; the wrapped item is left out.
        return "ActionItem{" +
                "action=" + action +
                ", selected=" + selected +
                '}';
    }
}
