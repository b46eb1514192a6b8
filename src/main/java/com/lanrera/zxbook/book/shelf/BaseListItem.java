/*
 * Holds selection and visibility flags shared by shelf list items.
 */
package com.lanrera.zxbook.book.shelf;

import com.lanrera.zxbook.base.arch.BaseItem;

abstract class BaseListItem implements BaseItem {
    boolean canSelect;
    boolean inVisible;
    boolean selectMode;
    boolean selected;
}
