/*
 * Weather reply wrapper whose payload list lives in the field HeWeather6.
 */
package com.alvonix.weather.http.response;

import java.util.List;

/**
 * 天气信息返回基类
 */

public class BaseWeatherResponse<T> {

    public List<T> HeWeather6;
}
