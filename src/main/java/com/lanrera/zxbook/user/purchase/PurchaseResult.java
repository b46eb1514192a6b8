/*
 * Server reply to a purchase call; serverPrice and remainingCredits are ints, and
 * PurchaseException can carry it.
 */
package com.lanrera.zxbook.user.purchase;

/**
 * 购买结果
 */
public class PurchaseResult {
    public boolean success;
    public int serverPrice;
    /**
     * 购买后剩余的余额
     */
    public int remainingCredits;
    public String message;

    @Override
    public String toString() {
        return "PurchaseResult{" +
                "success=" + success +
                ", serverPrice=" + serverPrice +
                ", remainingCredits=" + remainingCredits +
                ", message='" + message + '\'' +
                '}';
    }
}
