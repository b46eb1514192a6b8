/*
 * Describes one download option cell. A single type code picks its style, and chapter-count
 * discount items also carry a chapter count, a discount rate and a display string. A new item has
 * the selected-chapters type until a setter switches it.
 */
package com.lanrera.zxbook.book.download;

import com.lanrera.zxbook.base.arch.BaseItem;

public class DiscountItem implements BaseItem {

    public static final int TYPE_SELECTED_CHAPTERS = 1; // 已选章节
    public static final int TYPE_FREE_AND_PURCHASED = 2; // 非付费章节|已下载
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_ALL = 4; //全部章节


    /**
     * These three fields are filled only for chapter-count discount items.
     */
    public String mStrDiscount;
    public int discountRate;
    public int chapterSize;

    private int type = TYPE_SELECTED_CHAPTERS;

    private boolean isSelect;


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Each setter overwrites the one type field, so the last setter called decides which check
     * returns true.
     */
    public boolean isFreeAndPurchased() {
        return TYPE_FREE_AND_PURCHASED == type;
    }

    public void setFreeAndPurchased(boolean freeAndPurchased) {
        this.type = TYPE_FREE_AND_PURCHASED;
    }

    public boolean isCustom() {
        return TYPE_CUSTOM == type;
    }

    public void setCustom() {
        this.type = TYPE_CUSTOM;
    }

    public boolean isAll() {
        return TYPE_ALL == type;
    }

    public void setAll() {
        this.type = TYPE_ALL;
    }

    public int getType() {
        return type;
    }
}
