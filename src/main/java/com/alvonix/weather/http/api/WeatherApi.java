package com.alvonix.weather.http.api;

import com.alvonix.weather.http.response.BaseHeWeatherCityResponse;
import com.alvonix.weather.http.response.BaseWeatherResponse;
import com.alvonix.weather.model.HeWeather;
import com.alvonix.weather.model.HeWeatherAir;
import com.alvonix.weather.model.WeatherBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 天气接口
 */
public interface WeatherApi {

    /** Now, hourly and daily forecast and suggestions of one city (id or name). */
    @GET("weather")
    Observable<BaseWeatherResponse<HeWeather>> getWeather(@Query("key") String key, @Query("location") String location);

    /** Air quality of one city, read synchronously. */
    @GET("air/now")
    Call<BaseWeatherResponse<HeWeatherAir>> getAirSync(@Query("key") String key, @Query("location") String location);

    /** The service's city list. */
    @GET("city/list")
    Observable<BaseHeWeatherCityResponse> getCityList();

    /** The weather conditions with their icons. */
    @GET("condition/list")
    Observable<List<WeatherBean>> getWeatherDict();
}
