/*
 * Gson fills these fields by name when a body is parsed into this type, e.g.
 * {"code":200,"message":"ok","value":...}. Absent keys leave null, or 0 for the code.
 */
package com.lanrera.network;

/**
 * The envelope every API answer comes in: a code (200 when the call succeeded), a message and
 * the value itself.
 */
public class HttpResultBean<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean isSuccess() {
        // Only exactly 200 passes, so a body without a code, which leaves 0, counts as a failure.
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return "HttpResultBean{code=" + code + ", message='" + message + "', value=" + value + '}';
    }
}
