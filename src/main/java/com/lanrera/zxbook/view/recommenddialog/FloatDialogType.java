/*
 * Maps the numeric window types used by the recommend dialog beans to enum constants. Each
 * constant also carries a string key and a limit flag. valueOf(int) turns a server windowType back
 * into a constant.
 */
package com.lanrera.zxbook.view.recommenddialog;

public enum FloatDialogType {
    NEW_USES_GIFT(1,"new_user_gift",false),//新用户礼包
    PICTURE_SERVICE(2, "recommend_picture", true),//图片推荐
    RECOMMEND_BOOK(3, "recommend_book", true),//推荐图书
    FREE(4, "free", false),//免费领取
    SUBSIDY(6, "subsidy", true),//引导充值
    CHARGE(8, "charge", true),//充值赠送
    LOTTERY(9, "lottery", true),//抽奖
    FREE_RECEIVE_SUCCESS(12, "free_receive_success", true),// 免费领取弹窗
    AD_DIALOG(13, "ad_dialog", true),// 广告弹窗
    ;

    /**
     * Set from the third constructor argument and read only through isLimit.
     */
    private boolean limit;
    private int value;
    private String typeStr;

    FloatDialogType(int value, String typeStr, boolean limit) {
        this.value = value;
        this.typeStr = typeStr;
        this.limit = limit;
    }

    /**
     * A hand-written lookup. Numbers with no constant, such as 5, 7, 10 or 11, give null, so
     * callers must handle a null result. Because it takes an int, it does not clash with the
     * generated valueOf(String).
     */
    public static FloatDialogType valueOf(int value) {
        switch (value) {
            case 1:
                return FloatDialogType.NEW_USES_GIFT;
            case 2:
                return FloatDialogType.PICTURE_SERVICE;
            case 3:
                return FloatDialogType.RECOMMEND_BOOK;
            case 4:
                return FloatDialogType.FREE;
            case 6:
                return FloatDialogType.SUBSIDY;
            case 8:
                return FloatDialogType.CHARGE;
            case 9:
                return FloatDialogType.LOTTERY;
            case 12:
                return FloatDialogType.FREE_RECEIVE_SUCCESS;
            case 13:
                return FloatDialogType.AD_DIALOG;
            default:
                return null;
        }
    }

    public int getValue() {
        return value;
    }
    public String getTypeStr(){
        return this.typeStr;
    }

    @Deprecated
    public boolean isLimit() {
        return limit;
    }

}
