/*
 * Public-field data holder describing one filter entry and its links.
 */
package com.lanrera.zxbook.book.bookstore.filter;

public class FilterBean {

    public int id;
    public String name;
    public int pid;
    public String channel;
    public String imgUrl;
    public String linkUrl;

}
