/*
 * The result of claiming a reward: the number of claims left, and the seconds granted, which
 * AdAwardManager adds to the stored deadline.
 */
package com.lanrera.zxbook.user.award;

public class AdAwardGainBean {
    public int canReceiveTimes;
    public int seconds;      //获取到的秒数
}
