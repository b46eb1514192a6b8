/*
 * Holds the data for one purchased-book row, copied field by field from a PurchasedBookBean in the
 * fragment. mModuleInfo is set after construction and carries the exposure state that the view
 * holder reads and updates.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class PurchasedBookItem implements BaseItem {
    public long bookId;
    public String author;
    public String name;
    public String coverUrl;
    /**
     * May be null; the view holder treats null like zero.
     */
    public Integer purchasedChapterSize;
    public ModuleInfo mModuleInfo;

    public PurchasedBookItem(long bookId, String author, String name, String coverUrl, Integer purchasedChapterSize) {
        this.bookId = bookId;
        this.author = author;
        this.name = name;
        this.coverUrl = coverUrl;
        this.purchasedChapterSize = purchasedChapterSize;
    }
}
