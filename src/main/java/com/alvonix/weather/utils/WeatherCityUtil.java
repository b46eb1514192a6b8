/*
 * Wraps the weather service's city list request; no scheduler is set, so the subscriber chooses
 * the thread.
 */
package com.alvonix.weather.utils;

import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseHeWeatherCityResponse;

import rx.Observable;

public class WeatherCityUtil {

    /** The weather service's city list. */
    public static Observable<BaseHeWeatherCityResponse> getHeWeatherCityList() {
        return ApiFactory.getWeatherApi().getCityList();
    }
}
