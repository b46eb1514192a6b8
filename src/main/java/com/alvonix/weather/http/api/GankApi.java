package com.alvonix.weather.http.api;

/**
 * 干货图片接口 (its one request serves only ui/fuli, which is out of the build)
 */
public interface GankApi {
}
