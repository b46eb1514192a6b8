/*
 * Holds the state of one selectable settings row: the text it shows, whether it is the chosen one,
 * and the click listener. All fields stay null or false until set, and the setters only store
 * values without notifying anyone.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * A settings row with a text and a selection mark; a click goes to the listener.
 */
public class SelectItem implements BaseItem {
    private String text;
    private boolean selected;
    private View.OnClickListener listener;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
