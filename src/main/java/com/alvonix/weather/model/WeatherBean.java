/*
 * Holds one dictionary entry as Gson reads it; nothing here sets the fields.
 */
package com.alvonix.weather.model;

/**
 * One weather condition of the weather dictionary: its code, text and icon.
 */
public class WeatherBean {
    private String code;
    private String txt;
    private String icon0;

    public String getCode() { return code; }
    public String getTxt() { return txt; }
    public String getIcon0() { return icon0; }
}
