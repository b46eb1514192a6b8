/*
 * Generic config reply with code, message and typed data; FuncEnable treats code 0 as success.
 */
package com.alvonix.weather.http.response;

/**
 * 后台配置基类返回
 */

public class BaseConfigResponse<T> {
    public int code;
    public String msg;
    public T data;
}
