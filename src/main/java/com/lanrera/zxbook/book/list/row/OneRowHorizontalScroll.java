/*
 * Module model for a single scrolling row of books with read counts, plus module statistics info.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class OneRowHorizontalScroll implements BaseItem {


    public List<ImageNameReadCount> bookList = new ArrayList<>();

    public ModuleInfo moduleInfo;
}
