/*
 * Looks up a weather condition by code in a dictionary that is filled from the weather service on
 * first use and then served from memory. mDict is shared by all callers and guarded by its own
 * lock.
 */
package com.alvonix.weather.utils;

import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.model.WeatherBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The weather conditions by code, fetched once from the weather service and kept.
 */
public class WeatherUtil {
    private static final WeatherUtil INSTANCE = new WeatherUtil();
    private final Map<String, WeatherBean> mDict = new HashMap<>();

    public static WeatherUtil getInstance() {
        return INSTANCE;
    }

    /** The condition of a code; emits nothing for an unknown code. */
    public Observable<WeatherBean> getWeatherDict(final String code) {
        Observable<Map<String, WeatherBean>> dict;
        // While the map is empty, each call starts a request whose doOnNext fills it. Once the map
        // is filled, calls emit it at once.
        synchronized (mDict) {
            dict = mDict.isEmpty()
                    ? ApiFactory.getWeatherApi().getWeatherDict().subscribeOn(Schedulers.io())
                    .doOnNext(new Action1<List<WeatherBean>>() {
                        @Override
                        public void call(List<WeatherBean> beans) {
                            synchronized (mDict) {
                                for (WeatherBean bean : beans) {
                                    // A later bean with the same code replaces an earlier one.
                                    mDict.put(bean.getCode(), bean);
                                }
                            }
                        }
                    }).map(new Func1<List<WeatherBean>, Map<String, WeatherBean>>() {
                        @Override
                        public Map<String, WeatherBean> call(List<WeatherBean> beans) {
                            // Returns the shared map itself, which already holds this response's
                            // beans.
                            return mDict;
                        }
                    })
                    : Observable.just(mDict);
        }
        // An unknown code is filtered out, so the stream completes without emitting; a known code
        // emits its bean once.
        return dict.filter(new Func1<Map<String, WeatherBean>, Boolean>() {
            @Override
            public Boolean call(Map<String, WeatherBean> map) {
                return map.containsKey(code);
            }
        }).map(new Func1<Map<String, WeatherBean>, WeatherBean>() {
            @Override
            public WeatherBean call(Map<String, WeatherBean> map) {
                return map.get(code);
            }
        });
    }
}
