/*
 * Adds optional page index and page size to the common request fields.
 */
package com.alvonix.weather.http.test;

public class BasicPageReq extends BasicReq{
    public Integer page_index;
    public Integer page_size;
}
