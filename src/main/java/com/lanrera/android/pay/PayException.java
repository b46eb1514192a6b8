/*
 * Checked payment failure whose toString prints only the message, without the class name.
 */
package com.lanrera.android.pay;

public class PayException extends Exception {

    public PayException(String message) {
        super(message);
    }

    public PayException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        return getMessage();
    }

}
