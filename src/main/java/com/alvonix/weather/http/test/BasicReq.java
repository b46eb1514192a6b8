/*
 * Common request fields: app key, language, an int need_https flag, channel and client type.
 */
package com.alvonix.weather.http.test;

public class BasicReq {
    public String appkey;
    public String lang;
    public int need_https;
    public String channel;
    public String client_type;
}
