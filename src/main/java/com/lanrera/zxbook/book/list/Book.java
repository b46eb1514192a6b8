/*
 * Book record that can be used as a list item through BaseItem; its read and word counts are
 * stored as strings, not numbers.
 */
package com.lanrera.zxbook.book.list;

import com.lanrera.zxbook.base.arch.BaseItem;

public class Book implements BaseItem {

    public long id;
    public String name;
    public String desc;
    public String imageUrl;
    public String linkUrl;
    public String popularityList;
    public String author;
    public String mark;
    public String readCount;
    public String wordCount;
    public String category;
    public String tag;
}
