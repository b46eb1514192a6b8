/*
 * Spacer model whose width and height size the view that SpaceViewHolder binds.
 */
package com.lanrera.zxbook.book.list.space;

import com.lanrera.zxbook.base.arch.BaseItem;

/**
 * 占位者
 */
public class Space implements BaseItem {

    public int width;
    public int height;
}
