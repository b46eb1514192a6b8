/*
 * Holds the parsed shelf recommendations: a list of entries told apart by type, each with a book
 * id, a title, an image and a link.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import java.util.List;

/**
 * What the book shelf recommends: an image banner (type "img") over the shelf and books (type
 * "book") named in the line under the top bar.
 */
public class BookShelfRecommendBean {
    public List<DataBean> data;

    public static class DataBean {
        public long id;
        /**
         * RecommendLayout drops entries of type "img", and those without a title.
         */
        public String type;
        public long bookId;
        public String title;
        public String imgUrl;
        public String linkUrl;
    }
}
