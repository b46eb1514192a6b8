/*
 * Row model holding the books for one four-cell row, with module statistics info that may be null.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class FourBookOneRow implements BaseItem {


    public List<ImageName> bookList = new ArrayList<>();

    public ModuleInfo moduleInfo;

}
