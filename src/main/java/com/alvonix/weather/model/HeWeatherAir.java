/*
 * Holds the service's air-quality reply as Gson fills it, with field names matching the JSON keys.
 * Every value stays the String the service sent.
 */
package com.alvonix.weather.model;

/**
 * One city's air quality as the weather service's air endpoint returns it.
 */
public class HeWeatherAir {
    private String status;
    private AirNowCityBean air_now_city;

    public String getStatus() { return status; }
    /**
     * This is null when the reply carries no air_now_city object, so callers must check it before
     * reading values.
     */
    public AirNowCityBean getAir_now_city() { return air_now_city; }

    /**
     * Current readings for the city. main and pub_time are kept here but have no matching field in
     * FakeAqi.
     */
    public static class AirNowCityBean {
        private String aqi;
        private String qlty;
        private String main;
        private String pm25;
        private String pm10;
        private String no2;
        private String so2;
        private String co;
        private String o3;
        private String pub_time;

        public String getAqi() { return aqi; }
        public String getQlty() { return qlty; }
        public String getMain() { return main; }
        public String getPm25() { return pm25; }
        public String getPm10() { return pm10; }
        public String getNo2() { return no2; }
        public String getSo2() { return so2; }
        public String getCo() { return co; }
        public String getO3() { return o3; }
        public String getPub_time() { return pub_time; }
    }
}
