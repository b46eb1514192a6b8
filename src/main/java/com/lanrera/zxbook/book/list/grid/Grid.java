/*
 * Holds one grid module's entries, its statistics info, and whether the user has already signed in
 * today.
 */
package com.lanrera.zxbook.book.list.grid;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class Grid implements BaseItem {
    public List<GridItem> gridItems = new ArrayList<>();
    public ModuleInfo moduleInfo;
    /**
     * Copied onto every GridItem by GridViewHolder before binding, so this value overrides each
     * item's own flag.
     */
    public boolean hasSignToday;
}
