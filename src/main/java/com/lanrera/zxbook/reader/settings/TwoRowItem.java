/*
 * Holds the state of one two-line settings row: a title, a description of the current value and a
 * click listener. The setters only store values and notify no one.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * A settings row with a title over a description of the current value; a click goes to the listener.
 */
public class TwoRowItem implements BaseItem {
    private String title;
    private String desc;
    /**
     * Null until setListener is called.
     */
    private View.OnClickListener listener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
