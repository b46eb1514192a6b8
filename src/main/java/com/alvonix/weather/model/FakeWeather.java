/*
 * Plain holders for the values the weather screens show, grouped by section: place and update
 * time, current conditions, hourly and daily forecast rows, air quality and suggestions.
 * FakeWeather has no state of its own and only groups the nested classes. HeWeather fills them
 * through IFakeWeather and builds fresh instances on each call. Every value is kept as the String
 * the service sent, so nothing is parsed or checked here and any field may be null.
 */
package com.alvonix.weather.model;

import java.io.Serializable;

/**
 * The parts of a weather report the screens show, whatever service it came from.
 */
public class FakeWeather {

    /**
     * City identity and the time of the report. HeWeather takes the id and name from its basic
     * section and the time from its update section, and leaves them null when a section is
     * missing.
     */
    public static class FakeBasic implements Serializable {
        private String cityId;
        private String cityName;
        private String updateTime;

        public String getCityId() { return cityId; }
        public void setCityId(String cityId) { this.cityId = cityId; }
        public String getCityName() { return cityName; }
        public void setCityName(String cityName) { this.cityName = cityName; }
        public String getUpdateTime() { return updateTime; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    }

    /**
     * Current conditions. nowCode and nowText hold the service's condition code and text, followed
     * by temperature, felt temperature, humidity, and wind direction and scale, all copied
     * unchanged by HeWeather.getFakeNow.
     */
    public static class FakeNow implements Serializable {
        private String nowCode;
        private String nowText;
        private String nowTemp;
        private String feelTemp;
        private String nowHum;
        private String nowWindDir;
        private String nowWindSc;

        public String getNowCode() { return nowCode; }
        public void setNowCode(String nowCode) { this.nowCode = nowCode; }
        public String getNowText() { return nowText; }
        public void setNowText(String nowText) { this.nowText = nowText; }
        public String getNowTemp() { return nowTemp; }
        public void setNowTemp(String nowTemp) { this.nowTemp = nowTemp; }
        public String getFeelTemp() { return feelTemp; }
        public void setFeelTemp(String feelTemp) { this.feelTemp = feelTemp; }
        public String getNowHum() { return nowHum; }
        public void setNowHum(String nowHum) { this.nowHum = nowHum; }
        public String getNowWindDir() { return nowWindDir; }
        public void setNowWindDir(String nowWindDir) { this.nowWindDir = nowWindDir; }
        public String getNowWindSc() { return nowWindSc; }
        public void setNowWindSc(String nowWindSc) { this.nowWindSc = nowWindSc; }
    }

    /**
     * One row per hour of the forecast, in the order the service lists them. time is copied
     * unparsed, so its format is whatever the service sends.
     */
    public static class FakeForecastHourly implements Serializable {
        private String time;
        private String code;
        private String text;
        private String temp;

        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getTemp() { return temp; }
        public void setTemp(String temp) { this.temp = temp; }
    }

    /**
     * One row per day. code and text hold the daytime condition of that day, and maxTemp and
     * minTemp hold the day's range as text.
     */
    public static class FakeForecastDaily implements Serializable {
        private String date;
        private String code;
        private String text;
        private String maxTemp;
        private String minTemp;

        public String getDate() { return date; }
        public void setDate(String date) { this.date = date; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getMaxTemp() { return maxTemp; }
        public void setMaxTemp(String maxTemp) { this.maxTemp = maxTemp; }
        public String getMinTemp() { return minTemp; }
        public void setMinTemp(String minTemp) { this.minTemp = minTemp; }
    }

    /**
     * Air quality, which HeWeather does not build from its own data. It holds whatever instance
     * setFakeAqi was given, so its fields are whatever the caller that built it set.
     */
    public static class FakeAqi implements Serializable {
        private String api;
        private String qlty;
        private String pm25;
        private String pm10;
        private String no2;
        private String so2;
        private String co;
        private String o3;

        public String getApi() { return api; }
        public void setApi(String api) { this.api = api; }
        public String getQlty() { return qlty; }
        public void setQlty(String qlty) { this.qlty = qlty; }
        public String getPm25() { return pm25; }
        public void setPm25(String pm25) { this.pm25 = pm25; }
        public String getPm10() { return pm10; }
        public void setPm10(String pm10) { this.pm10 = pm10; }
        public String getNo2() { return no2; }
        public void setNo2(String no2) { this.no2 = no2; }
        public String getSo2() { return so2; }
        public void setSo2(String so2) { this.so2 = so2; }
        public String getCo() { return co; }
        public void setCo(String co) { this.co = co; }
        public String getO3() { return o3; }
        public void setO3(String o3) { this.o3 = o3; }
    }

    /**
     * One suggestion. HeWeather sets title from the lifestyle entry's type and copies brf and txt
     * as they come.
     */
    public static class FakeSuggestion implements Serializable {
        private String title;
        private String brf;
        private String txt;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getBrf() { return brf; }
        public void setBrf(String brf) { this.brf = brf; }
        public String getTxt() { return txt; }
        public void setTxt(String txt) { this.txt = txt; }
    }
}
