/*
 * Entry grouping top, middle and bottom popularity-list books, with module statistics info
 * recorded when the entry is bound.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class ThreeRowHorizontalScrollItem implements BaseItem {
    public OneBookPopularityList topBook;
    public OneBookPopularityList middleBook;
    public OneBookPopularityList bottomBook;
    public ModuleInfo moduleInfo;
}
