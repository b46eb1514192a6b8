/*
 * Response of receiveFreeVip; data is stored only when result is true.
 */
package com.lanrera.zxbook.user.account;

public class VipBeanResult {
    public boolean result;
    public String message;
    public VipBean data;
    public String windowKey;
}
