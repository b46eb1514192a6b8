/*
 * Reply body holding a list of HeWeatherCity entries in the field citys.
 */
package com.alvonix.weather.http.response;

import com.alvonix.weather.model.HeWeatherCity;

import java.util.List;

/**
 * 地区信息返回实体
 */

public class BaseHeWeatherCityResponse {
    public List<HeWeatherCity> citys;
}
