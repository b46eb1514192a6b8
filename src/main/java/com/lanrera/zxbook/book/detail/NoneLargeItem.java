/*
 * Marks a ListItem without bookmark text as a separate item type; it adds no fields.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.ModuleInfo;

public class NoneLargeItem extends ListItem {
    public NoneLargeItem(String imgUrl, long bookId, String name, ModuleInfo moduleInfo) {
        super(imgUrl, bookId, name, moduleInfo);
    }
}
