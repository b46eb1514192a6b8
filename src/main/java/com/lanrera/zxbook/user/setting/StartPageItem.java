/*
 * Row model for the start-page list: a label plus whether it is the stored choice.
 * StartPageFragment builds it and StartPageViewHolder draws it.
 */
package com.lanrera.zxbook.user.setting;

import com.lanrera.zxbook.base.arch.BaseItem;

public class StartPageItem implements BaseItem {
    String title;
    boolean checked;

    public StartPageItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
