/*
 * List item model that groups filter options; each ItemsBean holds a display name, id, key/value
 * pair and selected flag in package-private fields, so only this package reads them.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class FilterItem implements BaseItem {
    public List<ItemsBean> items = new ArrayList<>();

    public static class ItemsBean implements BaseItem {
        String name;
        int id;
        String key;
        String value;
        boolean selected;

        public ItemsBean(String name, int id, String key, String value,boolean selected) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }
    }


}
