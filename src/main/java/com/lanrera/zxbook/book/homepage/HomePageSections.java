/*
 * Holds home page content as an ordered list of sections, each pairing one header bean with its
 * own list of items.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HomePageSections {

    public static class HomePageSection {
        public HomePageBean header;
        public List<BaseItem> items = new ArrayList<>();
    }

    public List<HomePageSection> sections = new ArrayList<>();
}
