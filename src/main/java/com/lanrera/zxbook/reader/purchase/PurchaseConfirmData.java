/*
 * Carries one discount offer from the purchase view to the confirm dialog. The setters are told
 * apart by parameter type: a(int) sets the chapter count, a(long[]) the ids, a(String) the first
 * title, b(int) the discount rate, b(String) the last title, c(int) the total and d(int) the
 * discounted price. The getter c() returns that discounted price.
 */
package com.lanrera.zxbook.reader.purchase;

/**
 * A discounted purchase of the next chapters offered under the purchase view: how many chapters,
 * the discount rate, the full and the discounted price, the chapter ids and the first and last
 * chapter titles. Built with the chained setters; auto-buy stays off for an offer the user taps.
 */
public class PurchaseConfirmData {
    private int chapterCount;
    private int discountRate;
    private int totalPrice;
    private int discountPrice;
    /**
     * Starts as an empty array, so d() returns null only if a null array was set.
     */
    private long[] chapterIds = new long[0];
    private String firstTitle;
    private String lastTitle;
    /**
     * No method here sets it, so e() returns false.
     */
    private boolean autoBuy;
    /**
     * Stored and refreshed by the confirm dialog's updateBalance.
     */
    private int balance;

    public PurchaseConfirmData a(int chapterCount) {
        this.chapterCount = chapterCount;
        return this;
    }

    public PurchaseConfirmData a(long[] chapterIds) {
        this.chapterIds = chapterIds;
        return this;
    }

    public PurchaseConfirmData a(String firstTitle) {
        this.firstTitle = firstTitle;
        return this;
    }

    public PurchaseConfirmData b(int discountRate) {
        this.discountRate = discountRate;
        return this;
    }

    public PurchaseConfirmData b(String lastTitle) {
        this.lastTitle = lastTitle;
        return this;
    }

    public PurchaseConfirmData c(int totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

    public PurchaseConfirmData d(int discountPrice) {
        this.discountPrice = discountPrice;
        return this;
    }

    /**
     * The price the purchase is made at: the discounted price, which the confirm dialog shows and
     * checks the balance against.
     */
    public int c() {
        return discountPrice;
    }

    public long[] d() {
        return chapterIds;
    }

    public boolean e() {
        return autoBuy;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBalance() {
        return balance;
    }

}
