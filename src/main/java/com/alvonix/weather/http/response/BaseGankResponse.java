/*
 * Generic reply wrapper pairing an integer status with a typed payload.
 */
package com.alvonix.weather.http.response;

/**
 * gank基类返回
 */

public class BaseGankResponse<T> {
    public int status;
    public T data;
}
