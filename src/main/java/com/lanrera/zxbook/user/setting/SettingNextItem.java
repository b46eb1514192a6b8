/*
 * Plain list row model implementing BaseItem that holds a title and an enable flag as
 * package-visible fields.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.BaseItem;

public class SettingNextItem implements BaseItem {
    String title;
    boolean enable;

    public SettingNextItem(String title, boolean enable) {
        this.title = title;
        this.enable = enable;
    }
}
