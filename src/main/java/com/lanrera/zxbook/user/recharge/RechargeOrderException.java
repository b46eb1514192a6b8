/*
 * Exception for recharge order failures. toString returns only the message, so logging it leaves
 * out the class name.
 */
package com.lanrera.zxbook.user.recharge;

public class RechargeOrderException extends Exception {

    public RechargeOrderException(String message) {
        super(message);
    }

    public RechargeOrderException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
