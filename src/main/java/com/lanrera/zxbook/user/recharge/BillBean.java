/*
 * Plain data holder for one bill row: a title, an amount and a time.
 */
package com.lanrera.zxbook.user.recharge;

/**
 * One row of the consume, recharge or expired-coins bill.
 */
public class BillBean {
    public String title;
    public int amount;
    public long time;
}
