/*
 * Keeps a floating weather icon over other apps while the service runs, and refreshes it every 10
 * seconds. onStartCommand adds the overlay view once overlay permission is granted, then posts a
 * polling job to a background AsyncHandler. Each tick picks the next saved city in cityIndex order
 * and reads its weather from ACache or, on a miss, from the weather API plus an air-quality call.
 * It then loads the matching icon into the view on the main thread. Network results are written
 * back to the cache and to the city's database rows. onDestroy stores the view's window position
 * through SPUtils, removes the view and closes the handler, which stops the polling.
 */
package com.alvonix.weather.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alvonix.weather.R;
import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseWeatherResponse;
import com.alvonix.weather.model.FakeWeather;
import com.alvonix.weather.model.HeWeather;
import com.alvonix.weather.model.HeWeatherAir;
import com.alvonix.weather.model.IFakeWeather;
import com.alvonix.weather.model.WeatherBean;
import com.alvonix.weather.model.WeatherCity;
import com.alvonix.weather.store.ACache;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.ui.floating.FloatingPermission;
import com.alvonix.weather.ui.floating.FloatingView;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.utils.MetaUtils;
import com.alvonix.weather.utils.SimpleSubscriber;
import com.alvonix.weather.utils.WeatherUtil;
import com.obmevel.android.common.async.AsyncHandler;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.utils.ObjUtils;

import java.io.IOException;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FloatingService extends Service {
  private static final String TAG = "FloatingService";

  /**
   * Non-null only while the overlay is attached to the WindowManager; onStartCommand uses null to
   * decide whether to create it.
   */
  private FloatingView mFloatingView = null;
  private ACache mCache = null;
  private AsyncHandler mAsyncHandler = null;
  /**
   * Round-robin counter over the saved cities, incremented on every tick that finds cities and
   * reset to 0 in onCreate.
   */
  private int mCityIndex = 0;

  @Override
  public void onCreate() {
    super.onCreate();

    mCache = ACache.get(this);
    mAsyncHandler = AsyncHandler.create("floating.job");
    mCityIndex = 0;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mFloatingView != null) {
      LOG.i(TAG, "remove floating view: view=" + mFloatingView);
      // The position is saved before removal because it is read from the view's window layout
      // params.
      saveLastFloatingXY();
      removeFloatingView(mFloatingView);
      mFloatingView = null;
    }

    // Closed whether or not a view existed, so no polling loop outlives the service.
    AsyncHandler.close(mAsyncHandler);
    mAsyncHandler = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Repeated starts reuse the existing view; if creation failed earlier the field is still null,
    // so the next start tries again.
    if (mFloatingView == null) {
      if (FloatingPermission.canDrawOverlays(this)) {
        mFloatingView = createFloatingView();
        LOG.i(TAG, "create floating view: view=" + mFloatingView);

        // The polling loop is only started when the view was actually added.
        if (mFloatingView != null) {
          mAsyncHandler.post(new Implementable("updateWeatherIcon") {
            @Override
            protected void implement() {
              updateWeatherIconLoop();
            }
          });
        }
      } else {
        LOG.i(TAG, "can't draw overlays ...");
      }
    }

    // START_STICKY asks the system to recreate the service after it is killed, which rebuilds the
    // overlay.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Returns true only if a process named after this package is listed with IMPORTANCE_BACKGROUND;
   * a null ActivityManager or an empty list gives false.
   */
  public static boolean isRunningOnBackground(Context context) {
    final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    if (am != null) {
      List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

      if (!ObjUtils.empty(procList)) {
        for (ActivityManager.RunningAppProcessInfo proc : procList) {
          if (proc.processName.equals(context.getPackageName())
            && proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
            return true;
          }
        }
      }
    }

    return false;
  }

  private FloatingView createFloatingView() {
    try {
      WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

      if (manager != null) {
        FloatingView floating = newFloatingView();
        WindowManager.LayoutParams lParams = floating.getLayoutParams();

        manager.addView(floating, lParams);
        LOG.i(TAG, "add floating view ...");
        return floating;
      }
    } catch (Throwable e) {
      LOG.e(TAG, "create floating view failed: e=" + e, e);
    }

    return null;
  }

  private FloatingView newFloatingView() {
    LayoutInflater inflater = LayoutInflater.from(this);

    final FloatingView floating = (FloatingView) inflater.inflate(R.layout.layout_floating, null);

    setInitialXY(floating);
    return floating;
  }

  private void setInitialXY(FloatingView floating) {
    // -1 is passed as the fallback for when saveLastFloatingXY has not stored a position yet.
    Integer lastX = (Integer) SPUtils.get(this, "floating.last.x", -1);
    Integer lastY = (Integer) SPUtils.get(this, "floating.last.y", -1);

    floating.setInitial(lastX, lastY);
  }

  private void saveLastFloatingXY() {
    if (mFloatingView != null) {
      // The cast holds because the view was added through WindowManager.addView with
      // WindowManager.LayoutParams.
      WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) mFloatingView.getLayoutParams();

      SPUtils.put(this, "floating.last.x", lParams.x);
      SPUtils.put(this, "floating.last.y", lParams.y);
    }
  }

  private void removeFloatingView(FloatingView floating) {
    if (floating != null) {
      // Exceptions from removeView are swallowed so onDestroy still goes on to close the handler.
      try {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (manager != null) {
          manager.removeView(floating);
        }
      } catch (Throwable e) {
        // ignore ...
      }
    }
  }

  private void updateWeatherIconLoop() {
    try {
      updateWeatherIcon();
    } finally {
      // The finally block reschedules even when updateWeatherIcon throws, so one failed tick
      // doesn't stop polling; the null check ends the loop once onDestroy has cleared the handler.
      if (mAsyncHandler != null) {
        // 10 seconds interval ...
        mAsyncHandler.postDelayed(new Implementable("updateWeatherIconLoop") {
          @Override
          protected void implement() {
            updateWeatherIconLoop();
          }
        }, 10 * 1000);
      }
    }
  }

  private void updateWeatherIcon() {
    List<WeatherCity> cities = DataSupport.order("cityIndex").find(WeatherCity.class);
    if (!ObjUtils.empty(cities)) {
      // With 3 cities, the counter values 0, 1, 2, 3, 4 select cities 0, 1, 2, 0, 1, so the icon
      // cycles through every saved city.
      WeatherCity city = cities.get(mCityIndex++ % cities.size());

      // concat subscribes to the network source only after the cache source completes empty, and
      // first() takes the earliest item, so a cache hit skips the request.
      Observable<IFakeWeather> o = Observable.concat(getLocalCache(city.getCityId(), city.getCityName()),
        getFromNetwork(city.getCityId(), city.getCityName()));

      o.first().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<IFakeWeather>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(final IFakeWeather iFakeWeather) {
          FakeWeather.FakeNow now = iFakeWeather.getFakeNow();

          // Maps the current condition code to a WeatherBean whose icon0 is loaded; it is observed
          // on the main thread because it touches the view.
          WeatherUtil.getInstance().getWeatherDict(now.getNowCode()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<WeatherBean>() {
              @Override
              public void onNext(WeatherBean bean) {
                // the floating view may be gone by the time the result arrives
                if (mFloatingView == null) {
                  return;
                }

                ImageView ivIcon = (ImageView) mFloatingView.findViewById(R.id.now_weather_icon);

                Glide.with(getApplicationContext()).load(bean.getIcon0()).into(ivIcon);
              }
            });
        }
      });
    }
  }

  private Observable<IFakeWeather> getLocalCache(final String cityId, final String cityName) {
    return Observable.unsafeCreate(new Observable.OnSubscribe<IFakeWeather>() {
      @Override
      public void call(Subscriber<? super IFakeWeather> subscriber) {
        // Cache key rule, shared with getFromNetwork: an id containing a comma, such as "a,b", is
        // keyed by cityName, otherwise by cityId.
        String key = cityId.contains(",") ? cityName : cityId;
        IFakeWeather weather = (IFakeWeather) mCache.getAsObject(key);

        if (weather == null) {
          subscriber.onCompleted();
        } else {
          subscriber.onNext(weather);
        }
      }
    });
  }

  private Observable<IFakeWeather> getFromNetwork(final String cityId, final String cityName) {
    return ApiFactory.getWeatherApi().getWeather(MetaUtils.getHefengApiKey(this), cityId).subscribeOn(
      Schedulers.io()).map(new Func1<BaseWeatherResponse<HeWeather>, HeWeather>() {
      @Override
      public HeWeather call(BaseWeatherResponse<HeWeather> response) {
        // Only the first entry of HeWeather6 is used.
        HeWeather weather = response.HeWeather6.get(0);

        try {
          // Runs synchronously on the io thread chosen by subscribeOn, fetching air data for the
          // parent city given in the returned basic info.
          BaseWeatherResponse<HeWeatherAir> app = ApiFactory.getWeatherApi().getAirSync(
            MetaUtils.getHefengApiKey(getApplicationContext()), weather.getBasic().getParent_city()).execute().body();

          // Without any air entries the weather is returned with no FakeAqi set.
          if (null != app && null != app.HeWeather6 && app.HeWeather6.size() > 0) {
            HeWeatherAir airBean = app.HeWeather6.get(0);

            FakeWeather.FakeAqi fakeAqi = new FakeWeather.FakeAqi();
            HeWeatherAir.AirNowCityBean aqi = airBean.getAir_now_city();

            // If the air response lacks air_now_city, an empty FakeAqi is still attached.
            if (aqi != null) {
              fakeAqi.setApi(aqi.getAqi());
              fakeAqi.setCo(aqi.getCo());
              fakeAqi.setNo2(aqi.getNo2());
              fakeAqi.setO3(aqi.getO3());
              fakeAqi.setPm10(aqi.getPm10());
              fakeAqi.setPm25(aqi.getPm25());
              fakeAqi.setQlty(aqi.getQlty());
              fakeAqi.setSo2(aqi.getSo2());
            }
            weather.setFakeAqi(fakeAqi);
          }
          return weather;
        } catch (IOException e) {
          // The IOException is rethrown as a RuntimeException, which Rx delivers to the
          // subscriber's onError.
          throw new RuntimeException("获取空气质量失败！");
        }
      }
    }).map(new Func1<HeWeather, IFakeWeather>() {
      @Override
      public IFakeWeather call(HeWeather weather) {
        if (cityId.contains(",")) {
          // Tagged "cache" before storing, so the object getLocalCache later returns carries that
          // tag; it is stored with a lifetime argument of 5 * 60 = 300.
          weather.setFrom("cache");
          mCache.put(cityName, weather, 5 * 60);
        } else {
          weather.setFrom("cache");
          mCache.put(cityId, weather, 5 * 60);
        }

        ContentValues values = new ContentValues();
        values.put("weatherCode", weather.getFakeNow().getNowCode());
        values.put("weatherText", weather.getFakeNow().getNowText());
        values.put("weatherTemp", weather.getFakeNow().getNowTemp());

        // Copies the current code, text and temperature into every WeatherCity row with this
        // cityName.
        DataSupport.updateAll(WeatherCity.class, values, "cityName = ?", cityName);

        LOG.i(TAG, "get(sync) network weather: city=" + cityId + ", weather=" + GSONUtils.toJsonSafe(weather));

        return weather;
      }
    });
  }
}
