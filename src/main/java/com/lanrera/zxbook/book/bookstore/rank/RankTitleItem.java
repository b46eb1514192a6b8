/*
 * A rank tab entry: its title, an id, and whether it is selected. RankTitleViewHolder uses the
 * selected flag for the text color and the indicator view.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import com.lanrera.zxbook.base.arch.BaseItem;

public class RankTitleItem implements BaseItem {
    public String title;
    public long id;
    public boolean selected;

    /**
     * The two-argument form leaves selected false.
     */
    public RankTitleItem(String title, long id) {
        this.title = title;
        this.id = id;
    }

    public RankTitleItem(String title, long id, boolean selected) {
        this.title = title;
        this.id = id;
        this.selected = selected;
    }
}
