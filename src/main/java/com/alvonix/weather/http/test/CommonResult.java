/*
 * Base result with an integer code, a message and an empty constructor.
 */
package com.alvonix.weather.http.test;

public class CommonResult {
    public int code;
    public String msg;

    public CommonResult(){

    }
}
