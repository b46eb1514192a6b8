/*
 * Holds a volume heading for the catalog list: its name and the ReaderTheme used to color it.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;

public class VolumeItem implements BaseItem {
    private String mName;
    private ReaderTheme mTheme;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public ReaderTheme getTheme() {
        return mTheme;
    }

    /**
     * Returns the same field as getTheme; setTheme feeds both getters.
     */
    public ReaderTheme getCatalogTheme() {
        return mTheme;
    }

    public void setTheme(ReaderTheme theme) {
        this.mTheme = theme;
    }
}
