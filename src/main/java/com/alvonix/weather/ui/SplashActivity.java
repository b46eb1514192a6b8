/*
 * Runs the launch screen. It stops FloatingService, and on a first run (no stored city count)
 * shows an agreement dialog whose accept button starts a city list download into the database.
 * After that, or straight away on later runs, it shows a splash ad when ads are on and otherwise
 * opens MainActivity. When the ad closes the app moves on at once; when it fails the app moves on
 * only after a minimum display time. Back and home key codes are consumed throughout.
 */
package com.alvonix.weather.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alvonix.weather.R;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.http.ApiFactory;
import com.alvonix.weather.http.response.BaseHeWeatherCityResponse;
import com.alvonix.weather.http.test.CategoryReq;
import com.alvonix.weather.http.test.ListDataResult;
import com.alvonix.weather.http.test.TestBean;
import com.alvonix.weather.model.HeWeatherCity;
import com.alvonix.weather.service.FloatingService;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.ui.base.BaseActivity;
import com.alvonix.weather.utils.GSONUtils;
import com.alvonix.weather.utils.ToastUtil;
import com.alvonix.weather.utils.WeatherCityUtil;
import com.obmevel.android.ad.AdxApi;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;

import org.litepal.crud.DataSupport;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Description：应用启动界面
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Preference key for the number of cities last saved; it stays 0 until a download gets as far
     * as saving, and a 0 sends a launch to the agreement dialog.
     */
    private static final String SAVED_CITY_COUNT = "saved_city_count";
    private LottieAnimationView lottieAnimationView;
    private TextView tvInfo;

    // 开屏容器
    private FrameLayout mSplashContainer;
    // 跳过按钮
    private TextView mSkipView;
    // 当开屏广告加载失败或超时时,进入应用主页面倒计时(单位 ms)
    private int minSplashTimeWhenNoAD = 3000;
    // 记录拉取广告的时间
    private long fetchSplashADTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected int getMenuId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        LOG.i(TAG, "init views ...");
        lottieAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);
        mSkipView = (TextView) findViewById(R.id.skip_view);
    }

    @Override
    protected void loadData() {
        // Stopping FloatingService keeps the floating view off while the app is in front;
        // MainActivity's home-key and exit paths start it again.
        LOG.i(TAG, "load data ...");
        // stop floating service
        stopService(new Intent(this, FloatingService.class));

        // check city data
        Integer cityCount = (Integer) SPUtils.get(this, SAVED_CITY_COUNT, 0);
        // SPUtils returns the default 0 when no count is stored, so a first launch, or one after a
        // failed download, lands in alertAgreement.
        if (cityCount <= 0) {
            alertAgreement();
        } else {
            loadSplashAndStart();
        }
    }

    private void getMindData() {
        LOG.i(TAG, "get mind data ...");
        CategoryReq req = new CategoryReq();
        req.appkey = "YOUR_APP_KEY";
        req.channel = "0";
        req.categoryid = 2L;
        ApiFactory.getMindApi().getData(req)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ListDataResult<TestBean>>() {
                    @Override
                    public void onCompleted() {
                        LOG.i(TAG, "get mind data completed ...");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOG.e(TAG, "get mind data failed: name=, e=" + e);
                    }

                    @Override
                    public void onNext(ListDataResult<TestBean> result) {
                        LOG.i(TAG, "get mind data: result=" + GSONUtils.toJsonSafe(result));
                    }
                });
    }

    private void alertAgreement() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View view = View.inflate(this, R.layout.layout_alert_agreement, null);
        TextView tvAgreement = view.findViewById(R.id.tv_agreement);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(view);
        // Not cancelable: the user must either accept, which saves cities and continues, or pick
        // "退出应用", which ends the process.
        builder.setCancelable(false);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // initCityData returns as soon as the download is subscribed, so the splash flow
                // starts in parallel instead of waiting for the cities to be saved.
                initCityData();
                loadSplashAndStart();
            }
        }).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.create().show();
    }

    private void loadSplashAndStart() {
        if (FuncEnable.hasAd(this)) {
            loadSplashAd();
        } else {
            startMainActivity();
        }
    }

    private void loadSplashAd() {
        try {
            LOG.i(TAG, "load splash AD ...");
            // The fetch time is taken first so handleError can measure how long the ad has had;
            // any exception during setup goes to the same delayed path as an ad error.
            fetchSplashADTime = System.currentTimeMillis();
            SplashAd splashAd = AdxApi.getSplashAd(this);
            splashAd.setSlotId("adx.splash.005");
            splashAd.setContainerView(mSplashContainer);
            splashAd.setSkipView(mSkipView);
            splashAd.setOnAdEventListener(new SplashAdEventListener());
            splashAd.load();
            // The container is made visible only after load returns without throwing.
            mSplashContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LOG.e(TAG, "load splash AD failed: " + e, e);
            handleError();
        }
    }

    /**
     * 开屏页一定要禁止用户对返回按钮的使用 注意：这里全面禁止了用户对返回键的使用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes both key codes, so the splash can't be left before the flow
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在UI线程中跳转到主界面
     */
    protected void nextActivity() {
        // runOnUiThread runs the block directly when already on the main thread and posts it
        // otherwise, so ad callbacks from any thread can navigate; the animation is cancelled
        // before finish.
        runOnUiThread(new Implementable("nextActivity") {
            @Override
            public void implement() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);

                if (lottieAnimationView != null) {
                    lottieAnimationView.cancelAnimation();
                }
                finish();
            }
        });
    }

    /**
     * 延迟跳转
     */
    private void handleError() {
        long alreadyDelayMills = System.currentTimeMillis() - fetchSplashADTime; // 从拉广告开始到出错的耗时
        // Tops the wait up to minSplashTimeWhenNoAD: an error 1200 ms after the fetch waits 1800
        // ms more, while one after 3500 ms goes on with no delay.
        long shouldDelayMills =
                alreadyDelayMills > minSplashTimeWhenNoAD ? 0 : minSplashTimeWhenNoAD - alreadyDelayMills; // 补足最短展示时间
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                nextActivity();
            }
        }, shouldDelayMills);
    }

    private void initCityData() {
        LOG.i(TAG, "init city data ...");
        WeatherCityUtil.getHeWeatherCityList()
                .subscribeOn(Schedulers.io())
                .map(new Func1<BaseHeWeatherCityResponse, BaseHeWeatherCityResponse>() {
                    // Runs on the IO thread: old city rows are deleted before the new list is
                    // saved, and the count is stored last, so it is nonzero only after a save gets
                    // that far.
                    @Override
                    public BaseHeWeatherCityResponse call(BaseHeWeatherCityResponse infoResult) {
                        // 清除数据库原有的数据
                        DataSupport.deleteAll(HeWeatherCity.class);
                        // 保存城市列表
                        DataSupport.saveAll(infoResult.citys);
                        LOG.i(TAG, "set city data: cities=" + infoResult.citys.size());
                        SPUtils.put(SplashActivity.this, SAVED_CITY_COUNT, infoResult.citys.size());
                        return infoResult;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseHeWeatherCityResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error text and a status line are shown; the count stays
                        // unset, so the next launch asks again.
                        ToastUtil.showShort(e.getMessage() + e.getCause());
                        tvInfo.setText("加载数据失败！");
                    }

                    @Override
                    public void onNext(BaseHeWeatherCityResponse cityResultResult) {
                        tvInfo.setText("加载数据成功！");
                    }
                });
    }

    /**
     * The no-ad route: opens MainActivity at once, without the minimum delay, and finishes the
     * splash.
     */
    private void startMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Turns ad events into navigation: an error goes through the delayed handleError, and a close
     * goes straight to nextActivity.
     */
    public class SplashAdEventListener implements OnAdEventListener {

        @Override
        public void onError(Exception e) {
            LOG.e(TAG, "on error: " + e);
            handleError();
        }

        @Override
        public void onClosed() {
            LOG.i(TAG, "on closed ...");
            nextActivity();
        }

    }
}
