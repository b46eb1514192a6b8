package com.alvonix.weather.model;

/**
 * A welfare picture as the gank service lists it.
 */
public class GankGirl {
    private String _id;
    private String desc;
    private String url;

    public String getUrl() { return url; }
    public String getDesc() { return desc; }
}
