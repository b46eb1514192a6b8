/*
 * Row of getPurchasedBookDetail; every field, amounts included, is a string.
 */
package com.lanrera.zxbook.user.purchase;

/**
 * 书籍的购买记录
 */
public class PurchasedBookDetailBean {
    public String title;
    public String amount;
    public String amountVo;
    public String time;
}
