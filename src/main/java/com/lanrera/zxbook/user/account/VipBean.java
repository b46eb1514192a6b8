/*
 * Holds one VIP record; its endTime is stored under "VIP_END_" plus userId.
 */
package com.lanrera.zxbook.user.account;

public class VipBean {
    int id;
    long endTime;
    int userId;
    long createTime;
    int type;
}
