/*
 * Holds one ranked card's data: its name, colours, exposure info, optional description and the
 * books listed on it, which CardViewHolder shows in up to eight fixed rows.
 */
package com.lanrera.zxbook.book.list.card;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class Card implements BaseItem {
    public String name;
    public int[] colors;
    public ItemInfo itemInfo;
    public String customDesc;
    /**
     * Starts empty and never null, so CardViewHolder can take its size without a null check;
     * entries past the eighth are not shown.
     */
    public List<CardItem> cardItemList = new ArrayList<>();
}
