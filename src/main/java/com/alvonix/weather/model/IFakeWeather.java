/*
 * Declares the accessors a weather result exposes as FakeWeather parts: current conditions, hourly
 * and daily forecasts, air quality, suggestions and basic info.
 */
package com.alvonix.weather.model;

import java.util.List;

public interface IFakeWeather {
  public FakeWeather.FakeNow getFakeNow();

  public List<FakeWeather.FakeForecastHourly> getFakeForecastHourly();

  public List<FakeWeather.FakeForecastDaily> getFakeForecastDaily();

  public FakeWeather.FakeAqi getFakeAqi();

  public List<FakeWeather.FakeSuggestion> getFakeSuggestion();

  public FakeWeather.FakeBasic getFakeBasic();
}
