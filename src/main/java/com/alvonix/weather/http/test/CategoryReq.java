/*
 * Paged request adding an optional category id; MindApi sends it as its body.
 */
package com.alvonix.weather.http.test;

public class CategoryReq extends BasicPageReq{
    public Long categoryid;
}
