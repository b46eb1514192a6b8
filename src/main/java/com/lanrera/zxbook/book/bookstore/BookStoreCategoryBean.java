/*
 * Models a book store page as nested public fields. It holds a list of modules, each with a type
 * string and its items, and a list of sidebars, each with a picked flag, a name and a link.
 */
package com.lanrera.zxbook.book.bookstore;

import java.util.List;

public class BookStoreCategoryBean {

    public List<ModulesBean> modules;

    public List<SidebarsBean> sidebars;

    public static class ModulesBean {

        public String type;

        public List<ItemsBean> items;

        public static class ItemsBean {

            public int id;

            public int pid;

            public long bookId;

            public String imgUrl;

            public String channel;

            public String name;

            public String endStatus;

            public String author;

            public String linkUrl;

            public String shortDesc;

            public String coverUrl;

            public String mark;

            public String title;
        }
    }

    public static class SidebarsBean {

        public boolean picked;

        public String name;

        public String linkUrl;
    }
}
