/*
 * Adds a key, tips text and start/end times to a user-center entry.
 */
package com.lanrera.zxbook.base.config;

public class UserCenterItemV2 extends UserCenterItem {

    public String key;
    public String tips;
    public long startTime;
    public long endTime;
}
