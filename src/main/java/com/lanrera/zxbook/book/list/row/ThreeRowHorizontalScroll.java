/*
 * Module model holding a list of entries that each group three books, plus module statistics info.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreeRowHorizontalScroll implements BaseItem {

    public List<ThreeRowHorizontalScrollItem> bookList = new ArrayList<>();

    public ModuleInfo moduleInfo;
}
