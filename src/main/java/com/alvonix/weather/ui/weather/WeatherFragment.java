/*
 * Shows one city's current weather, hourly and daily forecasts, air quality and suggestions, and
 * lets the user pick another city. onLazyFetchData reads the current city from the LitePal store
 * and loads its weather on an io thread through getFromNetwork. getFromNetwork also adds the air
 * quality and caches the result by city id, and a failed load falls back to that cache. Results
 * are drawn on the main thread by showWeather and fill, and mSubscription holds the one load in
 * flight. The city search dialogs call switchCity, which reorders the kept cities, and then
 * reload.
 */
package com.alvonix.weather.ui.weather;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonix.weather.R;
import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseWeatherResponse;
import com.alvonix.weather.model.FakeWeather;
import com.alvonix.weather.model.HeWeather;
import com.alvonix.weather.model.HeWeatherAir;
import com.alvonix.weather.model.HeWeatherCity;
import com.alvonix.weather.model.IFakeWeather;
import com.alvonix.weather.model.WeatherCity;
import com.alvonix.weather.store.ACache;
import com.alvonix.weather.ui.base.BaseContentFragment;
import com.alvonix.weather.ui.base.TabFragment;
import com.alvonix.weather.utils.MetaUtils;
import com.obmevel.android.common.log.LOG;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The weather tab: the current city's weather now, by the hour and by the day, its air quality and
 * suggestions. The weather comes from the weather service and is cached; when the service can't
 * be reached the cached weather is shown. The city name opens the city search, whose pick becomes
 * the current city.
 */
public class WeatherFragment extends BaseContentFragment implements TabFragment {
    private static final String TAG = "WeatherFragment";
    /**
     * Kept as the first city when the store holds none; see getCurrentCity.
     */
    static final String DEFAULT_CITY_ID = "CN101010100";
    static final String DEFAULT_CITY_NAME = "北京";

    /**
     * Weather cache keyed by city id: getFromNetwork writes each successful load, and the error
     * fallback in onLazyFetchData reads it back for the same id.
     */
    private ACache mCache;
    /**
     * The single load in flight; it is replaced on every onLazyFetchData and cancelled in
     * onDestroyView, so a late result never reaches views that are gone.
     */
    private Subscription mSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weather;
    }

    @Override
    protected void onViewInit() {
        super.onViewInit();
        // Both the network path and the error fallback of each load read this cache.
        mCache = ACache.get(getActivity());
        findView(R.id.tv_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySearch();
            }
        });
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super means neither onNext nor onError runs after the views are torn
        // down; null marks that nothing is in flight.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void onLazyFetchData() {
        final WeatherCity city = getCurrentCity();
        ((TextView) findView(R.id.tv_city)).setText(city.getCityName());
        showRefreshing(true);
        // An older load is dropped first, so after switchCity a slower result for the previous
        // city cannot overwrite the new city's weather.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // Any upstream failure (network, a status other than "ok", a bad response) is replaced by
        // this city's cached weather when one is stored; with nothing cached the original error
        // reaches onError. Work runs on an io thread and switches to the main thread only to
        // update views.
        mSubscription = getFromNetwork(city).onErrorResumeNext(new Func1<Throwable, Observable<IFakeWeather>>() {
            @Override
            public Observable<IFakeWeather> call(Throwable e) {
                LOG.e(TAG, "get network weather failed: city=" + city.getCityId() + ", e=" + e);
                // The stored object is the HeWeather that getFromNetwork put under this id, marked
                // as coming from the cache.
                IFakeWeather cached = (IFakeWeather) mCache.getAsObject(city.getCityId());
                return cached != null ? Observable.just(cached) : Observable.<IFakeWeather>error(e);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<IFakeWeather>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showRefreshing(false);
                ((TextView) findView(R.id.tv_update)).setText(R.string.weather_load_failed);
                // no weather is shown that is not this city's
                for (int id : new int[]{R.id.tv_now_temp, R.id.tv_now_text, R.id.tv_aqi}) {
                    ((TextView) findView(id)).setText("");
                }
                // An empty list makes fill remove every row, so no forecast or suggestion of
                // another city stays on screen.
                for (int id : new int[]{R.id.ll_hourly, R.id.ll_daily, R.id.ll_suggestion}) {
                    fill(id, new ArrayList<String>());
                }
            }

            @Override
            public void onNext(IFakeWeather weather) {
                showRefreshing(false);
                showWeather(weather);
            }
        });
    }

    /** The first of the kept cities; the default city is kept when there is none. */
    static WeatherCity getCurrentCity() {
        // The lowest cityIndex is the current city, and switchCity always writes the picked city
        // as 0.
        WeatherCity city = DataSupport.order("cityIndex").findFirst(WeatherCity.class);
        if (city == null) {
            // Saving the default at index 0 makes later calls return the same row, and switchCity
            // keeps it behind a newly picked city.
            city = new WeatherCity(0, DEFAULT_CITY_ID, DEFAULT_CITY_NAME);
            city.save();
        }
        return city;
    }

    /** Makes the city the current one, ahead of the other kept cities. */
    static void switchCity(String cityId, String cityName) {
        // The picked city gets index 0 and the others follow in their old order as 1, 2 and so on,
        // with any kept copy of the picked id dropped. With kept [A 0, B 1, C 2], switchCity(C)
        // writes [C 0, A 1, B 2].
        List<WeatherCity> cities = new ArrayList<>();
        cities.add(new WeatherCity(0, cityId, cityName));
        for (WeatherCity old : DataSupport.order("cityIndex").find(WeatherCity.class)) {
            if (!old.getCityId().equals(cityId)) {
                cities.add(new WeatherCity(cities.size(), old.getCityId(), old.getCityName()));
            }
        }
        // The old rows were already read into the list, so deleting and saving rewrites the table
        // with consecutive indexes.
        DataSupport.deleteAll(WeatherCity.class);
        DataSupport.saveAll(cities);
    }

    private Observable<IFakeWeather> getFromNetwork(final WeatherCity city) {
        final String key = MetaUtils.getHefengApiKey(getActivity());
        // subscribeOn(io) also puts the map below, with its blocking air-quality call, on the io
        // thread.
        return ApiFactory.getWeatherApi().getWeather(key, city.getCityId()).subscribeOn(Schedulers.io())
                .map(new Func1<BaseWeatherResponse<HeWeather>, IFakeWeather>() {
                    @Override
                    public IFakeWeather call(BaseWeatherResponse<HeWeather> response) {
                        // Only the first entry of HeWeather6 is read; a status other than "ok"
                        // throws, which sends the load to the cache fallback.
                        HeWeather weather = response.HeWeather6.get(0);
                        if (!"ok".equals(weather.getStatus())) {
                            throw new IllegalStateException("weather service: " + weather.getStatus());
                        }
                        // Air quality is optional. If its request fails or any level of the answer
                        // is missing, the weather is kept without FakeAqi and the AQI line stays
                        // blank.
                        try {
                            BaseWeatherResponse<HeWeatherAir> air = ApiFactory.getWeatherApi()
                                    .getAirSync(key, weather.getBasic().getParent_city()).execute().body();
                            if (air != null && air.HeWeather6 != null && !air.HeWeather6.isEmpty()
                                    && air.HeWeather6.get(0).getAir_now_city() != null) {
                                HeWeatherAir.AirNowCityBean aqi = air.HeWeather6.get(0).getAir_now_city();
                                FakeWeather.FakeAqi fakeAqi = new FakeWeather.FakeAqi();
                                fakeAqi.setApi(aqi.getAqi());
                                fakeAqi.setQlty(aqi.getQlty());
                                fakeAqi.setPm25(aqi.getPm25());
                                fakeAqi.setPm10(aqi.getPm10());
                                weather.setFakeAqi(fakeAqi);
                            }
                        } catch (Exception e) {
                            LOG.w(TAG, "get air quality failed: " + e);
                        }
                        // The object is stored while marked "cache", so a copy read back by the
                        // fallback shows the from-cache note. The returned instance is then marked
                        // "network". The entry is kept for 5 * 60 = 300 seconds.
                        weather.setFrom("cache");
                        mCache.put(city.getCityId(), weather, 5 * 60);
                        weather.setFrom("network");
                        return weather;
                    }
                });
    }

    private void showWeather(IFakeWeather weather) {
        FakeWeather.FakeNow now = weather.getFakeNow();
        ((TextView) findView(R.id.tv_now_temp)).setText(getString(R.string.weather_temp, now.getNowTemp()));
        ((TextView) findView(R.id.tv_now_text)).setText(now.getNowText() + "  " + getString(R.string.weather_feel, now.getFeelTemp())
                + "  " + now.getNowWindDir() + " " + now.getNowWindSc());
        // Only HeWeather carries its source; any other IFakeWeather gets null and never shows the
        // from-cache note.
        String from = weather instanceof HeWeather ? ((HeWeather) weather).getFrom() : null;
        ((TextView) findView(R.id.tv_update)).setText(weather.getFakeBasic().getUpdateTime()
                + ("cache".equals(from) ? "  " + getString(R.string.weather_from_cache) : ""));
        // A null aqi, as when the air request failed, blanks the line instead of failing.
        FakeWeather.FakeAqi aqi = weather.getFakeAqi();
        ((TextView) findView(R.id.tv_aqi)).setText(aqi == null ? "" : getString(R.string.weather_aqi, aqi.getApi(), aqi.getQlty(), aqi.getPm25()));

        List<String> hourly = new ArrayList<>();
        for (FakeWeather.FakeForecastHourly item : weather.getFakeForecastHourly()) {
            hourly.add(item.getTime() + "  " + item.getText() + "  " + getString(R.string.weather_temp, item.getTemp()));
        }
        fill(R.id.ll_hourly, hourly);
        List<String> daily = new ArrayList<>();
        for (FakeWeather.FakeForecastDaily item : weather.getFakeForecastDaily()) {
            // The minimum is printed raw and only the maximum goes through weather_temp.
            daily.add(item.getDate() + "  " + item.getText() + "  " + item.getMinTemp() + "~" + getString(R.string.weather_temp, item.getMaxTemp()));
        }
        fill(R.id.ll_daily, daily);
        List<String> suggestions = new ArrayList<>();
        for (FakeWeather.FakeSuggestion item : weather.getFakeSuggestion()) {
            suggestions.add(item.getTitle() + ": " + item.getBrf() + "  " + item.getTxt());
        }
        fill(R.id.ll_suggestion, suggestions);
    }

    private void fill(int id, List<String> lines) {
        LinearLayout layout = findView(id);
        // Old rows are removed first so reloads replace rather than stack; an empty list just
        // clears the layout.
        layout.removeAllViews();
        for (String line : lines) {
            TextView textView = new TextView(getActivity());
            textView.setText(line);
            textView.setPadding(0, 4, 0, 4);
            layout.addView(textView);
        }
    }

    private void showCitySearch() {
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.weather_city_hint);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.weather_city_search)
                .setView(input)
                .setPositiveButton(R.string.weather_city_search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed before the search, and an empty name is still
                        // searched.
                        showCities(input.getText().toString().trim());
                    }
                })
                .show();
    }

    private void showCities(String name) {
        // Substring match on cityZh, capped at 30 results; an empty name matches every city, so
        // the first 30 are listed.
        final List<HeWeatherCity> cities = DataSupport.where("cityZh like ?", "%" + name + "%")
                .limit(30).find(HeWeatherCity.class);
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            // names follows the order of cities, so a tapped position indexes cities directly.
            names[i] = cities.get(i).getCityZh() + " " + cities.get(i).getProvinceZh();
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(names.length == 0 ? getString(R.string.weather_city_none) : name)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Makes the pick the current city, then reloads at once, which cancels any
                        // load still running.
                        switchCity(cities.get(which).getCityId(), cities.get(which).getCityZh());
                        onLazyFetchData();
                    }
                })
                .show();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getIconResId() {
        return R.drawable.tab_weather_selector;
    }

    @Override
    public String getTitle() {
        return "天气";
    }

    @Override
    public boolean needStatusBar() {
        return true;
    }
}
