package com.lanrera.zxbook.reader.ad;

/**
 * 免广告时间增加的结果返回
 */
public class FreeFeedAdAddBean {
    /**
     * 增加了多少分钟
     */
    public int min;

    /**
     * 是否成功
     */
    public boolean result;
}
