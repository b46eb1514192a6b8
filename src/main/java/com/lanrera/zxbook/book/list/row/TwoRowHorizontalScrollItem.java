/*
 * One column of the two-row strip: a top and a bottom book, plus stats info.
 */
package com.lanrera.zxbook.book.list.row;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

public class TwoRowHorizontalScrollItem implements BaseItem {
    public ModuleInfo moduleInfo;
    public ImageName topBook;
    public ImageName bottomBook;
}
