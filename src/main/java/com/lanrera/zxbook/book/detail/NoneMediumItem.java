/*
 * Marks a ListItem that carries bookmark text as a separate item type; it adds no fields or
 * behaviour.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.zxbook.base.stat.ModuleInfo;

public class NoneMediumItem extends ListItem {
    public NoneMediumItem(String imgUrl, long bookId, String name, String bookMark, ModuleInfo moduleInfo) {
        super(imgUrl, bookId, name, bookMark, moduleInfo);
    }
}
