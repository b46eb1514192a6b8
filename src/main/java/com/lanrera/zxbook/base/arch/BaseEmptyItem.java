/*
 * A list row that only reserves space, with an optional fill colour.
 */
package com.lanrera.zxbook.base.arch;

/**
 * A spacer row of a list: its height, padding and fill colour (Integer.MAX_VALUE for none), shown
 * by ArchEmptyViewHolder.
 */
public class BaseEmptyItem implements BaseItem {
    public int height;
    /**
     * The no-fill marker is overwritten by whatever colour the constructor receives.
     */
    public int color = Integer.MAX_VALUE;
    /**
     * The padding fields start at 0 and are set directly by the caller.
     */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public BaseEmptyItem(int height, int color) {
        this.height = height;
        this.color = color;
    }
}
