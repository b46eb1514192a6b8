/*
 * Unchecked error for purchase flows, tagged with one of the five codes 1001 to 1005. result is
 * set only by the two-argument constructor and stays null otherwise. getMessage returns toString,
 * so a logged message shows both code and result.
 */
package com.lanrera.zxbook.user.purchase;

public class PurchaseException extends RuntimeException {
    public static final int PURCHASE_RESULT_NULL = 1001; //购买结果null
    public static final int PURCHASE_RESULT_FAIL = 1002; //购买失败
    public static final int PURCHASE_NETWORK_EXCEPTION = 1003; //购买请求网络错误
    public static final int PURCHASE_BALANCE_NOT_ENOUGH = 1004; //余额不足
    public static final int PURCHASE_WELFARE_ERROR = 1005; //专属福利错误

    public int code;
    public PurchaseResult result;

    public PurchaseException(int code) {
        this.code = code;
    }

    public PurchaseException(int code, PurchaseResult result) {
        this.code = code;
        this.result = result;
    }


    @Override
    public String getMessage() {
        return toString();
    }

    @Override
    public String toString() {
        return "PurchaseException{" +
                "code=" + code +
                ", result=" + result +
                '}';
    }
}
