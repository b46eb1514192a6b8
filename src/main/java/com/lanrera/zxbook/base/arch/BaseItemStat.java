/*
 * Item that carries an ItemInfo value, stored and returned as given, and can sit in ArchAdapter
 * lists like any BaseItem.
 */
package com.lanrera.zxbook.base.arch;

import com.lanrera.zxbook.base.stat.ItemInfo;

public class BaseItemStat implements BaseItem {

    private ItemInfo mItemInfo;

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        this.mItemInfo = itemInfo;
    }
}
