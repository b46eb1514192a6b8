/*
 * Shows a full-screen splash ad for a task and reports back whether it was exposed. start passes
 * the task key, the type and the rule config (as JSON) through the intent. initView decodes them,
 * finishes early when the key or rules are missing, and otherwise loads the ad into the bound
 * container. The ad listener records exposure and finishes the page on dismissal, time-out, skip
 * or request error. onDestroy releases the ad request and sends the type, key and exposure state
 * to HybridEventDispatcher on every exit path.
 */
package com.lanrera.zxbook.ad.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.Map;

/**
 * 任务广告页面
 */
public class AdSplashActivity extends ArchActivity {
    private String key;
    private int type;
    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;

    private AdRequest adRequest;
    /**
     * Stays 2 until the ad reports exposure, then becomes 1; the value is sent to
     * HybridEventDispatcher in onDestroy.
     */
    private int exposureState = 2;
    private AdRuleConfig adRuleConfig;

    public static void start(Context context, String key, int type, AdTaskInfo adTaskInfo, AdRuleConfig adRuleConfig) {
        Intent intent = new Intent(context, AdSplashActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("task", adTaskInfo);
        // The rule config travels as a JSON string and is decoded again in initView.
        intent.putExtra("rules", JsonUtil.toJson(adRuleConfig));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar with sticky immersive mode and lays content out behind the
        // system bars.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // From Android P on, content may extend into the display cutout on short edges; older
        // versions add another system UI flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                    | 0x80);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_ad_splash;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        // A missing type defaults to 1.
        type = intent.getIntExtra("type", 1);
        String adRuleConfigStr = intent.getStringExtra("rules");
        adRuleConfig = JsonUtil.fromJson(adRuleConfigStr, AdRuleConfig.class);
        // A missing key or unparseable rules end the page at once. onDestroy still dispatches in
        // that case, with exposure state 2 and the parsed or default type.
        if (TextUtils.isEmpty(key) || adRuleConfig == null) {
            Logger.d(className, "initData() error");
            finish();
            return;
        }
        StatsUtils.trackPageExposedWithProp("page_ad_splash", "type", String.valueOf(type));

        loadSplashAd();
    }

    @Override
    public void initData2(Bundle savedInstanceState) {

    }

    @Override
    public boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * Back is ignored, so the user cannot leave this way and the ad callbacks end the page.
     */
    @Override
    public void onBackPressed() {
        //  do nothing.
    }


    private void loadSplashAd() {
        SplashAdConfig config = new SplashAdConfig();
        // The ad's orientation follows the reader's landscape setting.
        config.setHorizontal(ReadingConfig.getInstance().isReaderLandscape());
        config.setTimeout(5000);
        config.setAdRuleConfig(adRuleConfig);
        config.setEventBean(new EventBean.Builder().pageName("ad_splash").build());
        config.setContainer(mAdContainer);
        config.setActivity(this);
        config.setExpectHeight(640);
        config.setExpectWidth(360);
        // The container's current laid-out size is passed as the ad view size, alongside the fixed
        // 360 by 640 expected size.
        config.setAdViewWidth(mAdContainer.getWidth());
        config.setAdViewHeight(mAdContainer.getHeight());
        config.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdExposed() {
                exposureState = 1;
            }

            @Override
            public void onADDismissed() {
                finish();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdTimeOver() {
                finish();
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                finish();
            }

            @Override
            public void onAdSkip() {
                finish();
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
            }

            @Override
            public void onAdStats(String eventName, Map<String, String> extra) {

            }

            @Override
            public void onSelfAdClicked(String url) {

            }
        });
        adRequest = AdLoader.load(config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
        HybridEventDispatcher.getInstance().onEvent(type, key, exposureState);
    }
}
