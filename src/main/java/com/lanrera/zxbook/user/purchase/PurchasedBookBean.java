/*
 * One entry of getPurchasedBook; purchasedChapterSize is a boxed Integer, so it can be null.
 */
package com.lanrera.zxbook.user.purchase;

/**
 * 用户已购书籍
 */
public class PurchasedBookBean {
    public long bookId;
    public String coverUrl;
    public String name;
    public String shortDesc;
    public String author;
    public Integer purchasedChapterSize;
}
