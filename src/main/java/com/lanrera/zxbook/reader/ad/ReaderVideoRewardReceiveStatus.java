/*
 * Fields of the receive-status query from ReaderVideoRewardService: whether the lookup succeeded,
 * the claim count, a message and a time value. toString prints all four for logging.
 */
package com.lanrera.zxbook.reader.ad;

public class ReaderVideoRewardReceiveStatus {

    /**
     * 是否获取成功
     */
    public boolean result;

    /**
     * 广告币领取次数
     */
    public int takeCount;

    /**
     * 信息提示内容
     */
    public String message;

    public long time;

    @Override
    public String toString() {
        return "ChapterEndRewardVideoReceiveStatus{" +
                "result=" + result +
                ", takeCount=" + takeCount +
                ", message='" + message + '\'' +
                ", time=" + time +
                '}';
    }
}
