/*
 * Carries one category entry for the list adapter. The constructor fills the id, parent id,
 * channel, name, image and link.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class BookStoreCategoryItem implements BaseItem {

    public int id;

    public int pid;

    public String channel;

    public String name;

    public String imgUrl;

    public String linkUrl;

    /**
     * The constructor never sets this, and BookStoreCategoryViewHolder skips exposure tracking
     * while it is null.
     */
    public ModuleInfo mModuleInfo;

    public BookStoreCategoryItem(int id, int pid, String channel, String name, String imgUrl, String linkUrl) {
        this.id = id;
        this.pid = pid;
        this.channel = channel;
        this.name = name;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
    }
}
