/*
 * Holds the state of one on/off settings row: its title, whether the check is on, and the click
 * listener. setChecked only stores the flag and calls nothing, so any change must come from
 * whoever handles the click.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * A settings row with a title and an on/off check; a click goes to the listener.
 */
public class SwitchItem implements BaseItem {
    private String title;
    private boolean checked;
    private View.OnClickListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
