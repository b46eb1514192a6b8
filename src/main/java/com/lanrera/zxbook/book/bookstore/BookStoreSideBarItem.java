/*
 * One side bar entry: a label, its link, a selected flag and a list of module beans; the
 * constructor leaves selected at false and the modules at null.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.zxbook.base.arch.BaseItem;

import java.util.List;

public class BookStoreSideBarItem implements BaseItem {
    String name;
    String linkUrl;
    boolean selected;
    List<BookStoreCategoryBean.ModulesBean> mModulesBeans;

    public BookStoreSideBarItem(String name, String linkUrl) {
        this.name = name;
        this.linkUrl = linkUrl;
    }
}
