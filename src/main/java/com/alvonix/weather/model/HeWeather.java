/*
 * Holds one city's weather as Gson reads it from the service, with field names matching the JSON
 * keys, and turns it into the FakeWeather holders the screens use. Each getFake method builds new
 * objects from the nested beans on every call, so changing a returned object leaves this one
 * untouched. A missing section gives an empty holder or an empty list rather than null. The
 * exception is air quality, which stays null until setFakeAqi is called. Every nested bean is
 * Serializable too, so the whole object can be written with Java serialization.
 */
package com.alvonix.weather.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One city's weather as the weather service returns it (entries of HeWeather6), read through
 * IFakeWeather; the air quality is fetched apart and set here, and from tells where it came from.
 */
public class HeWeather implements IFakeWeather, Serializable {
    private BasicBean basic;
    private UpdateBean update;
    private String status;
    private NowBean now;
    private List<DailyForecastBean> daily_forecast;
    private List<HourlyBean> hourly;
    private List<LifestyleBean> lifestyle;
    private FakeWeather.FakeAqi fakeAqi;
    private String from;

    public BasicBean getBasic() { return basic; }
    public String getStatus() { return status; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public void setFakeAqi(FakeWeather.FakeAqi fakeAqi) { this.fakeAqi = fakeAqi; }

    @Override
    public FakeWeather.FakeNow getFakeNow() {
        FakeWeather.FakeNow fakeNow = new FakeWeather.FakeNow();
        // now stays null when the response lacks that section, and the holder is then returned
        // with every field null.
        if (now != null) {
            fakeNow.setNowCode(now.cond_code);
            fakeNow.setNowText(now.cond_txt);
            fakeNow.setNowTemp(now.tmp);
            fakeNow.setFeelTemp(now.fl);
            fakeNow.setNowHum(now.hum);
            fakeNow.setNowWindDir(now.wind_dir);
            fakeNow.setNowWindSc(now.wind_sc);
        }
        return fakeNow;
    }

    @Override
    public List<FakeWeather.FakeForecastHourly> getFakeForecastHourly() {
        List<FakeWeather.FakeForecastHourly> list = new ArrayList<>();
        // Rows keep the response's order, so row i of the result comes from row i of the response.
        if (hourly != null) {
            for (HourlyBean bean : hourly) {
                FakeWeather.FakeForecastHourly item = new FakeWeather.FakeForecastHourly();
                item.setTime(bean.time);
                item.setCode(bean.cond_code);
                item.setText(bean.cond_txt);
                item.setTemp(bean.tmp);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public List<FakeWeather.FakeForecastDaily> getFakeForecastDaily() {
        List<FakeWeather.FakeForecastDaily> list = new ArrayList<>();
        if (daily_forecast != null) {
            for (DailyForecastBean bean : daily_forecast) {
                FakeWeather.FakeForecastDaily item = new FakeWeather.FakeForecastDaily();
                item.setDate(bean.date);
                // Only the daytime condition is copied; the bean has no other condition fields.
                item.setCode(bean.cond_code_d);
                item.setText(bean.cond_txt_d);
                item.setMaxTemp(bean.tmp_max);
                item.setMinTemp(bean.tmp_min);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public FakeWeather.FakeAqi getFakeAqi() {
        // Not derived from the response: this returns the instance last passed to setFakeAqi,
        // shared rather than copied, or null if none was set.
        return fakeAqi;
    }

    @Override
    public List<FakeWeather.FakeSuggestion> getFakeSuggestion() {
        List<FakeWeather.FakeSuggestion> list = new ArrayList<>();
        if (lifestyle != null) {
            for (LifestyleBean bean : lifestyle) {
                FakeWeather.FakeSuggestion item = new FakeWeather.FakeSuggestion();
                item.setTitle(bean.type);
                item.setBrf(bean.brf);
                item.setTxt(bean.txt);
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public FakeWeather.FakeBasic getFakeBasic() {
        FakeWeather.FakeBasic fakeBasic = new FakeWeather.FakeBasic();
        // Each part is filled only when its section arrived, so a holder may carry a city name but
        // no update time.
        if (basic != null) {
            fakeBasic.setCityId(basic.cid);
            fakeBasic.setCityName(basic.location);
        }
        if (update != null) {
            fakeBasic.setUpdateTime(update.loc);
        }
        return fakeBasic;
    }

    /**
     * Location of the report. Only cid and location are copied into FakeBasic; the other fields
     * are read only through these getters.
     */
    public static class BasicBean implements Serializable {
        private String cid;
        private String location;
        private String parent_city;
        private String admin_area;
        private String cnty;

        public String getCid() { return cid; }
        public String getLocation() { return location; }
        public String getParent_city() { return parent_city; }
        public String getAdmin_area() { return admin_area; }
        public String getCnty() { return cnty; }
    }

    /**
     * Time of the report; getFakeBasic reads loc from it.
     */
    public static class UpdateBean implements Serializable {
        private String loc;
        private String utc;
    }

    public static class NowBean implements Serializable {
        private String cond_code;
        private String cond_txt;
        private String tmp;
        private String fl;
        private String hum;
        private String wind_dir;
        private String wind_sc;
    }

    public static class HourlyBean implements Serializable {
        private String time;
        private String cond_code;
        private String cond_txt;
        private String tmp;
    }

    public static class DailyForecastBean implements Serializable {
        private String date;
        private String cond_code_d;
        private String cond_txt_d;
        private String tmp_max;
        private String tmp_min;
    }

    public static class LifestyleBean implements Serializable {
        private String type;
        private String brf;
        private String txt;
    }
}
