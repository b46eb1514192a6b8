/*
 * Holds one book card for list adapters: cover URL, id, name, optional bookmark text and
 * statistics module info.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class ListItem implements BaseItem {
    public long bookId;
    public String name;
    public String imgUrl;
    public String bookMark;
    public ModuleInfo mModuleInfo;

    public ListItem(String imgUrl, long bookId, String name, String bookMark, ModuleInfo moduleInfo) {
        this.imgUrl = imgUrl;
        this.bookId = bookId;
        this.name = name;
        this.bookMark = bookMark;
        this.mModuleInfo = moduleInfo;
    }

    /**
     * Leaves bookMark null. The presenter's recommendation lists are built with this constructor.
     */
    public ListItem(String imgUrl, long bookId, String name, ModuleInfo moduleInfo) {
        this.imgUrl = imgUrl;
        this.bookId = bookId;
        this.name = name;
        this.mModuleInfo = moduleInfo;
    }
}
