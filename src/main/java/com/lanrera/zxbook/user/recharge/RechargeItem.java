/*
 * Describes one payment channel on the recharge page: its type code, icon resource, labels,
 * whether it is selected, whether its app is installed, and the package name the pay button
 * checks.
 */
package com.lanrera.zxbook.user.recharge;

import com.lanrera.zxbook.base.arch.BaseItem;

public class RechargeItem implements BaseItem {
    String type;    // 类型
    int icon;
    String title;
    String name;
    boolean checked;//  是否选着
    boolean installed;//是否安装
    String packageName;  //包名
    /**
     * Type codes for the supported channels, compared against the type field.
     */
    public static final String ALI = "alipay";
    public static final String WX = "wxpay";
    public static final String HUAWEI_PAY = "huawei_pay";
    public static final String VIVO_PAY="vivo_pay";


    public RechargeItem(String type, int icon, String title, String name, boolean checked, boolean installed,String packageName) {
        this.type = type;
        this.icon = icon;
        this.title = title;
        this.name = name;
        this.checked = checked;
        this.installed = installed;
        this.packageName=packageName;
    }


}
