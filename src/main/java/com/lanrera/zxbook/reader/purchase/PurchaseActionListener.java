/*
 * Joins the chapter view's buy listener and the jump-app view's callback with the reader's own
 * purchase taps into one type, so a single implementation answers every purchase view under a paid
 * chapter.
 */
package com.lanrera.zxbook.reader.purchase;

/**
 * What the purchase views under a paid chapter report back to the reader: the chapter view's buy,
 * recharge and discount actions, the jump-to-app view's choices, and the book, coupon and hint taps.
 */
public interface PurchaseActionListener extends PurchaseChapterView.ChapterBuyListener, PurchaseJumpAppView.JumpAppCallback {

    void onBuy();

    void onNewBuy();

    void onJumpHintClick();

    void onBuyClick();

    void onCouponBuy();

    void onCouponInsufficient();

    /** The welfare panel's skip button: the welfare offer is passed over. */
    void onSkip();
}
