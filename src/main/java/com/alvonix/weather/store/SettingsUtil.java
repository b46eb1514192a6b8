/*
 * Maps weather-app settings to preference keys and reads or writes them through SPUtils with the
 * application context, so callers never handle the keys directly.
 */
package com.alvonix.weather.store;

import com.alvonix.weather.App;

public class SettingsUtil {
    public static final String THEME = "theme_color";
    public static final String CLEAR_CACHE = "clean_cache";
    public static final String WEATHER_DATE_TYPE = "weather_date_type";
    public static final int WEATHER_DATE_TYPE_WEEK = 0;

    public static final String WEATHER_SHARE_TYPE = "weather_share_type";

    public static void setWeatherShareType(String str) {
        SPUtils.put(App.getContext(), WEATHER_SHARE_TYPE, str);
    }


    public static int getWeatherDateType() {
        // The int cast relies on the stored value being an Integer; if nothing is stored, the week
        // type, 0, comes back.
        return (int) SPUtils.get(App.getContext(), WEATHER_DATE_TYPE, WEATHER_DATE_TYPE_WEEK);
    }
    public static void setTheme(int type) {
        SPUtils.put(App.getContext(), THEME, type);
    }
    public static int getTheme() {
        return (int) SPUtils.get(App.getContext(), THEME, 0);
    }
}
