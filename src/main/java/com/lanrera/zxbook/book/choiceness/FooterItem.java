/*
 * Data for the end-of-list cell; the no-argument form leaves text null, the other supplies it.
 */
package com.lanrera.zxbook.book.choiceness;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * The last cell of a list: a line telling the list ends here (text, or the default words when
 * null).
 */
public class FooterItem implements BaseItem {
    public String text;

    public FooterItem() {
    }

    public FooterItem(String text) {
        this.text = text;
    }
}
