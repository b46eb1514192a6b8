/*
 * Holds one string that TextViewHolder shows as a list row.
 */
package com.lanrera.zxbook.user.account;

import com.lanrera.zxbook.base.arch.BaseItem;

public class TextItem implements BaseItem {
    public String text;

    public TextItem(String text) {
        this.text = text;
    }
}
