/*
 * Result-dialog text from getPurchaseText: a title, a subtitle and a probability string.
 */
package com.lanrera.zxbook.user.purchase;

/**
 * 购买结果弹窗文案
 */
public class PurchaseText {

    public String title;
    public String subtitle;
    public String probability;
}
