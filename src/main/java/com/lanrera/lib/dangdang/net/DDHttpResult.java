package com.lanrera.lib.dangdang.net;

/**
 * The DangDang server's answer envelope: code "0" when the call succeeded.
 */
public class DDHttpResult<T> {
    public String code;
    public String message;
    public T data;
}
