/*
 * Plain fields of a reward claim result, filled from the receive endpoint's response payload.
 */
package com.lanrera.zxbook.reader.ad;

public class ReaderVideoRewardReceiveResult {

    /**
     * 信息提示内容
     */
    public String message;

    /**
     * 是否成功
     */
    public boolean result;

    /**
     * 该用户所有的广告币
     */
    public int totalAmount;

    /**
     * 该次奖励对应的 uid
     */
    public long uid;

}
