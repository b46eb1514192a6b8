/*
 * Model for a horizontal strip of two-book columns; bookList starts as an empty list and
 * moduleInfo carries stats for exposure.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class TwoRowHorizontalScroll implements BaseItem {
    public ModuleInfo moduleInfo;
    public List<TwoRowHorizontalScrollItem> bookList = new ArrayList<>();
}
