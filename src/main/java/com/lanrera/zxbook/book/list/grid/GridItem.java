/*
 * Holds one grid entry: the label shown, the image URL, the link to open on tap, exposure and
 * click info, and a sign-in flag.
 */
package com.lanrera.zxbook.book.list.grid;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;

public class GridItem implements BaseItem {
    public ItemInfo itemInfo;
    public String name;
    public String linkUrl;
    public String url;
    /**
     * Set by GridViewHolder from the parent Grid just before binding; GridItemViewHolder reads it
     * only for the sign-in entry.
     */
    public boolean hasSignToday;
}
