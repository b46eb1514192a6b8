/*
 * Collects AccountItem entries in insertion order; add ignores null, and getItems hands back the
 * live list, so callers' changes show up here.
 */
package com.lanrera.zxbook.user.account.item;

import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.user.account.AccountItem;

import java.util.ArrayList;

public class UserFourEntryItem implements BaseItem {
    ArrayList<AccountItem> mItems = new ArrayList<>();

    public void add(AccountItem item) {
        if (item != null) {
            mItems.add(item);
        }
    }

    public ArrayList<AccountItem> getItems() {
        return mItems;
    }
}
