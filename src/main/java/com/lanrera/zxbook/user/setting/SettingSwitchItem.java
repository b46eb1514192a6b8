/*
 * Plain list row model implementing BaseItem with a title and a checked state; SwitchViewHolder
 * reads these package-visible fields and writes checked back.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.BaseItem;

public class SettingSwitchItem implements BaseItem {
    String title;
    boolean checked;

    public SettingSwitchItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
