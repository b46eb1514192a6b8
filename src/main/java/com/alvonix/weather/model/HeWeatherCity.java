/*
 * Stores one city of the service's list as a LitePal row, with each field as a column, so city
 * search can query the list locally. Only the id and the Chinese name can be set after
 * construction.
 */
package com.alvonix.weather.model;

import org.litepal.crud.DataSupport;

/**
 * One entry of the weather service's city list, kept in the database for city search.
 */
public class HeWeatherCity extends DataSupport {
    private String cityId;
    private String cityEn;
    private String cityZh;
    private String provinceZh;
    private String leaderZh;
    private String lat;
    private String lon;

    public String getCityId() { return cityId; }
    public void setCityId(String cityId) { this.cityId = cityId; }
    public String getCityEn() { return cityEn; }
    public String getCityZh() { return cityZh; }
    public void setCityZh(String cityZh) { this.cityZh = cityZh; }
    public String getProvinceZh() { return provinceZh; }
    public String getLeaderZh() { return leaderZh; }
}
