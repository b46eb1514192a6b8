/*
 * Start response body holding the server clock, in milliseconds, for time sync.
 */
package com.lanrera.zxbook.base.config;

public class StartConfigBean {
    /**
     * 服务器当前时间戳，单位:ms
     */
    public long serverTime;
}
