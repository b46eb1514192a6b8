/*
 * Holds one card-list module: its statistics info plus two parallel lists, the tabs and the cards.
 * CardListViewHolder matches them by index, so tab i goes with card i.
 */
package com.lanrera.zxbook.book.list.card;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.stat.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

public class CardList implements BaseItem {
    public ModuleInfo moduleInfo;
    public int position;
    public List<Card> cardList = new ArrayList<>();
    public List<CardTab> cardTabList = new ArrayList<>();

}
