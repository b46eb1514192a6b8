/*
 * Checked exception; the constructor only passes the message up to Exception.
 */
package com.lanrera.zxbook.common.account;

/**
 * The account server refused a bind or sign-in; the message is the server's.
 */
public class BindException extends Exception {
    public BindException(String message) {
        super(message);
    }
}
