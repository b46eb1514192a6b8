/*
 * Shows WeatherFragment in a plain FragmentActivity and checks what it renders for the current
 * city. The cases are the fetched report, a city picked through the search dialog, an unknown city
 * with nothing cached, and an unknown city with a cached report. show adds the fragment
 * synchronously, and text reads a TextView. await and the inline loops poll with real sleeps plus
 * looper idling until the fetch has posted its result. switchCity and getCurrentCity are static,
 * so the current city is not tied to one fragment instance.
 */
package com.alvonix.weather.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonix.weather.R;
import com.alvonix.weather.model.HeWeather;
import com.alvonix.weather.model.WeatherCity;
import com.alvonix.weather.store.ACache;
import com.alvonix.weather.utils.WeatherCityUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The weather tab against the stand-in weather service. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {
    @BeforeClass
    public static void backend() {
        // Starts TestBackend once for the class, before any fetch.
        com.lanrera.testing.TestBackend.start();
    }

    @Before
    public void store() {
        // Runs before each test, because the tests save and query WeatherCity rows.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    private static WeatherFragment show() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so its views inflate with the app's
        // attributes.
        activity.setTheme(R.style.AppTheme);
        WeatherFragment fragment = new WeatherFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(WeatherFragment fragment, int id) {
        // An empty TextView gives an empty string, which await treats as "not loaded yet".
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Waits for the background fetch to land on the main thread. */
    private static void await(WeatherFragment fragment) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s; tv_update stays empty until a result, success or
        // failure, is shown, and a timeout returns silently, leaving the assertions to fail.
        for (int i = 0; i < 100 && text(fragment, R.id.tv_update).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void showsTheCurrentCitysWeatherFromTheService() throws Exception {
        WeatherFragment fragment = show();
        await(fragment);
        // The expected values are the ones TestBackend reports for the city shown first: 北京, 2℃,
        // an AQI containing 45, then 4 hourly, 3 daily and 2 suggestion rows.
        assertEquals("北京", text(fragment, R.id.tv_city));
        assertEquals("2℃", text(fragment, R.id.tv_now_temp));
        assertTrue(text(fragment, R.id.tv_aqi), text(fragment, R.id.tv_aqi).contains("45"));
        assertEquals(4, ((LinearLayout) fragment.getView().findViewById(R.id.ll_hourly)).getChildCount());
        assertEquals(3, ((LinearLayout) fragment.getView().findViewById(R.id.ll_daily)).getChildCount());
        assertEquals(2, ((LinearLayout) fragment.getView().findViewById(R.id.ll_suggestion)).getChildCount());
    }

    @Test
    public void searchedCityBecomesTheCurrentOneAheadOfTheOthers() throws Exception {
        // Fills the city table by blocking on the first emission of the city-list Observable, so
        // the search has cities to match.
        DataSupport.saveAll(WeatherCityUtil.getHeWeatherCityList().toBlocking().first().citys);
        WeatherFragment fragment = show();
        await(fragment);
        // Tapping the city name opens the search dialog.
        fragment.getView().findViewById(R.id.tv_city).performClick();
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is found by walking its view tree, because the test has no id for
        // it.
        editText(search.getWindow().getDecorView()).setText("上");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The results come in a second dialog, which is now the latest one.
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, cities.getCount());
        // Picking the only result starts a fetch for that city; the loop then waits up to about 5
        // s for its 9℃ to appear.
        cities.performItemClick(null, 0, 0);
        for (int i = 0; i < 100 && !text(fragment, R.id.tv_now_temp).equals("9℃"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("上海", text(fragment, R.id.tv_city));
        assertEquals("9℃", text(fragment, R.id.tv_now_temp));
        assertEquals("上海", WeatherFragment.getCurrentCity().getCityName());
        assertEquals(2, DataSupport.findAll(WeatherCity.class).size());
    }

    /**
     * Depth-first search for the first EditText under view; only ViewGroups are descended, so
     * leaves end the loop at once, and null means none was found.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsNoOtherCitysWeatherWhenTheServiceFailsWithNoCache() throws Exception {
        WeatherFragment fragment = show();
        await(fragment);
        assertEquals("2℃", text(fragment, R.id.tv_now_temp));
        // Switches to a city id the service does not know and that nothing has cached, then starts
        // the fetch directly.
        WeatherFragment.switchCity("CN000000001", "无名");
        fragment.onLazyFetchData();
        // Waits up to about 5 s for the failure message.
        for (int i = 0; i < 100 && !text(fragment, R.id.tv_update).equals("加载天气失败！"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("无名", text(fragment, R.id.tv_city));
        // The previous city's 2℃ and daily rows must be cleared, not left on screen under the new
        // city's name.
        assertEquals("", text(fragment, R.id.tv_now_temp));
        assertEquals(0, ((LinearLayout) fragment.getView().findViewById(R.id.ll_daily)).getChildCount());
    }

    @Test
    public void showsTheCachedWeatherWhenTheServiceFails() throws Exception {
        // the service knows no such city, so the fetch fails and the cached report is shown
        WeatherFragment.switchCity("CN000000000", "无名");
        HeWeather cached = new Gson().fromJson("{\"basic\":{\"cid\":\"CN000000000\",\"location\":\"无名\"},"
                + "\"update\":{\"loc\":\"2026-12-12 20:00\"},\"now\":{\"tmp\":\"15\",\"cond_txt\":\"晴\"}}", HeWeather.class);
        // The cached report carries its origin, which the update line below must show as (缓存).
        cached.setFrom("cache");
        // Stored under the city id with a lifetime of 5 * 60 = 300 seconds, so it is still valid
        // when the fragment reads it.
        ACache.get(RuntimeEnvironment.getApplication()).put("CN000000000", cached, 5 * 60);

        WeatherFragment fragment = show();
        await(fragment);
        assertEquals("15℃", text(fragment, R.id.tv_now_temp));
        assertTrue(text(fragment, R.id.tv_update).contains("(缓存)"));
    }
}
