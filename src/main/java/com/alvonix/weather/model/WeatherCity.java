/*
 * Stores one kept city as a LitePal row, with its position and its last condition code, text and
 * temperature. The no-argument constructor lets LitePal build the rows it reads back; the
 * three-argument one starts a city with no weather yet.
 */
package com.alvonix.weather.model;

import org.litepal.crud.DataSupport;

/**
 * A city the user keeps, in its place (cityIndex) among them, with its last weather.
 */
public class WeatherCity extends DataSupport {
    private int cityIndex;
    private String cityId;
    private String cityName;
    private String weatherCode;
    private String weatherText;
    private String weatherTemp;

    public WeatherCity() {
    }

    public WeatherCity(int cityIndex, String cityId, String cityName) {
        this.cityIndex = cityIndex;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public int getCityIndex() { return cityIndex; }
    public void setCityIndex(int cityIndex) { this.cityIndex = cityIndex; }
    public String getCityId() { return cityId; }
    public String getCityName() { return cityName; }
    public String getWeatherCode() { return weatherCode; }
    public String getWeatherText() { return weatherText; }
    public String getWeatherTemp() { return weatherTemp; }
}
