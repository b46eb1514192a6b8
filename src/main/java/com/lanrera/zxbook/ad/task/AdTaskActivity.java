/*
 * Runs an ad-task screen. It shows a header with an animation, a tips line and an action button
 * above a container that holds one ad, either a feed ad or an interaction ad, loaded through
 * AdLoader. start packs the source key, layout type, task info and a JSON copy of the rule config
 * into the intent. initView unpacks them, inflates the horizontal or vertical header and posts
 * loadAd. An ad exposure starts a timer of taskInfo.duration seconds that marks the task done, and
 * a load error switches the header to a retry state whose button reloads. onDestroy reports the
 * final state and stay time and releases the ad request.
 */
package com.lanrera.zxbook.ad.task;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 广告任务页面
 *
 */
public class AdTaskActivity extends ArchActivity {
    /**
     * Sent back with the final state in reportEvent; if it is empty, initView closes the page at
     * once.
     */
    private String sourceKey;
    // 1 为横版，2 为竖版
    private int adType;
    /**
     * Supplies the loading and finished tips, the optional button text and the countdown length in
     * seconds.
     */
    private AdTaskInfo taskInfo;
    /**
     * Carried through the intent as a JSON string and parsed back in initView, then handed
     * unchanged to the mixed ad config.
     */
    private AdRuleConfig adRuleConfig;
    /**
     * These three views live inside the inflated header, so they are null until inflateHead has
     * run.
     */
    private LottieAnimationView animView;
    private TextView tipsView;
    private TextView actionButton;
    private FrameLayout adContainer;
    private View closeButton;
    /**
     * Its parent becomes null once it has been inflated; inflateHead and resetViews use that to
     * tell the first load from a retry.
     */
    private ViewStub headStub;
    private TextView hintView;
    private TextView tagView;
    private String cachedPageName;
    // 任务状态：默认 2，任务完成为 1，点击更多为 3
    private int state = 2;
    // 事件是否已发送
    boolean eventSent;
    /**
     * Handle of the current load; releaseAd clears it, so at most one request is kept at a time.
     */
    private AdRequest adRequest;
    /**
     * Taken in initData2 from ElapsedTimeUtil and subtracted in onDestroy to give stay_time.
     */
    private long startTime;

    /**
     * The rule config travels as a JSON string, while the task info goes in as a Serializable
     * extra; initView reads both back under the same keys.
     */
    public static void start(Context context, String sourceKey, int adType, AdTaskInfo taskInfo, AdRuleConfig adRuleConfig) {
        Intent intent = new Intent(context, AdTaskActivity.class);
        intent.putExtra("key", sourceKey);
        intent.putExtra("type", adType);
        intent.putExtra("task", taskInfo);
        intent.putExtra("rules", JsonUtil.toJson(adRuleConfig));
        context.startActivity(intent);
        Logger.i("AdTaskActivity", "start: " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    @Override
    public int getLayoutId() {
        return R.layout.zx_activity_ad_task;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        closeButton = findViewById(R.id.iv_close);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        hintView = (TextView) findViewById(R.id.tv_hint);
        tagView = (TextView) findViewById(R.id.tv_tag);
        headStub = (ViewStub) findViewById(R.id.vs_ad_task_head);
        closeButton.setOnClickListener(this::onCloseClick);
        startTime = ElapsedTimeUtil.getElapsedTime();
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * The stub is inflated only while it is still attached, so later calls keep the first header.
     * They still look up its views and reset the button listener, which matters after
     * showRetryState has pointed it at onRetryClick.
     */
    private void inflateHead(int layoutRes) {
        if (headStub != null && headStub.getParent() != null) {
            headStub.setLayoutResource(layoutRes);
            headStub.inflate();
        }

        animView = findViewById(R.id.view_anim);
        tipsView = findViewById(R.id.tips);
        actionButton = findViewById(R.id.action);
        actionButton.setOnClickListener(this::onActionClick);

        // The first animation loops until showCountdownTips switches to the second one. Setting it
        // here also restores the animation after showRetryState has replaced it with the error
        // image.
        animView.setAnimation(R.raw.zx_data1);
        animView.setRepeatMode(ValueAnimator.RESTART);
        animView.setRepeatCount(ValueAnimator.INFINITE);
        // 反复播放第一段动画
        animView.playAnimation();
    }

    private void onActionClick(View view) {
        handleActionClick();
    }

    /**
     * In the vertical layout the button means "more", so state becomes 3 before finish and
     * onDestroy reports 3. The horizontal layout finishes with the state it already has, which is
     * 1 once the countdown has ended and 2 otherwise.
     */
    private void handleActionClick() {
        // 竖版点击为更多
        if (adType == 2) {
            state = 3;
            reportMoreClick();
        }
        finish();
    }

    @Override
    public void initView() {
        // The type defaults to 1 (horizontal) when the extra is absent. A missing key, task or
        // rule config ends the page before any ad is requested.
        Intent intent = getIntent();
        sourceKey = intent.getStringExtra("key");
        adType = intent.getIntExtra("type", 1);
        taskInfo = (AdTaskInfo) intent.getSerializableExtra("task");
        adRuleConfig = JsonUtil.fromJson(intent.getStringExtra("rules"), AdRuleConfig.class);
        if (TextUtils.isEmpty(sourceKey) || taskInfo == null || adRuleConfig == null) {
            Logger.d("AdTaskActivity", "initData() error");
            finish();
            return;
        }
        // 上报广告任务页面曝光
        StatsUtils.trackPageExposedWithProp("page_ad_task", "type", String.valueOf(adType));
        initHeadView();

        AdConfig.FREE_AD_TIP.getValue();
        // Posting defers loadAd to a later main-thread message, so the container can be laid out
        // first and report its real width and height instead of 0.
        adContainer.post(this::loadAd);
    }

    /**
     * Used at start and again on each retry; resetViews first undoes the retry styling, then the
     * header matching adType is inflated and filled.
     */
    private void initHeadView() {
        resetViews();
        if (adType == 2) {
            inflateHead(R.layout.zx_activity_ad_task_head_ver);
            bindVerticalHead();
        } else {
            inflateHead(R.layout.zx_activity_ad_task_head_hor);
            bindHorizontalHead();
        }
    }

    private void resetViews() {
        // 第一次加载的时候无需重置，viewStub可能还没有替换
        if (headStub != null && headStub.getParent() == null) {
            actionButton.setVisibility(View.GONE);
            actionButton.setBackgroundTintList(null);
            hintView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the default "go to obtain" text when the task gives no button text.
     */
    private void bindHorizontalHead() {
        tipsView.setText(taskInfo.getLoadingTips());
        tipsView.setTextColor(getResources().getColor(R.color.zx_text_color));
        if (TextUtils.isEmpty(taskInfo.btnText)) {
            actionButton.setText(R.string.zx_go_to_obtain);
        } else {
            actionButton.setText(taskInfo.btnText);
        }
    }

    /**
     * Restyles the button only when the task gives button text; otherwise the layout's own look is
     * kept.
     */
    private void bindVerticalHead() {
        tipsView.setText(taskInfo.getLoadingTips());
        tipsView.setTextColor(getResources().getColor(R.color.zx_text_color));
        if (!TextUtils.isEmpty(taskInfo.btnText)) {
            actionButton.setText(taskInfo.btnText);
            actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.zx_color_blue_light)));
            actionButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        releaseAd();
        int adViewWidth = 0;
        int adViewHeight = 0;
        if (adContainer != null) {
            adViewWidth = adContainer.getWidth();
            adViewHeight = adContainer.getHeight();
        }
        AdRuleConfig adRule = this.adRuleConfig;
        MixAdConfig mixAdConfig = new MixAdConfig();

        FeedAdConfig feedAdConfig = new FeedAdConfig();
        // Only one ad is requested; the listeners show just the first view they receive.
        feedAdConfig.setAdCount(1);
        feedAdConfig.setAdViewWidth(adViewWidth);
        feedAdConfig.setAdViewHeight(adViewHeight);
        feedAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdViewCreated(List<View> views, AdRequest adRequest) {
                if (views != null && views.size() > 0) {
                    showAdView(views.get(0));
                }
            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                onAdError();
            }

            @Override
            public void onAdExposed() {
                startCountdown();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFreeClicked() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {

            }

            @Override
            public void onAdStats(String action, Map<String, String> params) {

            }
        });
        feedAdConfig.setActivity(this);
        mixAdConfig.setFeedAdConfig(feedAdConfig);

        InteractionAdConfig interactionAdConfig = new InteractionAdConfig();
        interactionAdConfig.setExpectWidth(264);
        interactionAdConfig.setExpectHeight(176);
        interactionAdConfig.setActivity(this);
        interactionAdConfig.setAdViewWidth(adViewWidth);
        interactionAdConfig.setAdViewHeight(adViewHeight);
        interactionAdConfig.setListener(new ZXInteractionAdListener() {
            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                onAdError();
            }

            @Override
            public void onAdExposed() {
                startCountdown();
            }

            @Override
            public void onAdViewCreated(List<View> views, AdRequest adRequest) {
                if (views != null && views.size() > 0) {
                    showAdView(views.get(0));
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {

            }

            @Override
            public void onAdStats(String action, Map<String, String> params) {

            }
        });
        mixAdConfig.setInteractionAdConfig(interactionAdConfig);

        mixAdConfig.setListener(new AdListener() {
            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                onAdError();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {

            }

            @Override
            public void onAdStats(String action, Map<String, String> params) {

            }
        });

        mixAdConfig.setAdRuleConfig(adRule);
        // The returned handle is kept so releaseAd can free it on retry or destroy.
        adRequest = AdLoader.load(mixAdConfig);
    }

    /**
     * The container is set to wrap content so it fits the ad, which also undoes the fixed height
     * set by showRetryState. removeAllViews keeps a single ad in the container.
     */
    private void showAdView(View adView) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(layoutParams);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    /**
     * Reached from any of the three listeners' error callbacks.
     */
    private void onAdError() {
        // 如果没有拿到广告，释放广告，展示重新获取的状态
        releaseAd();
        showRetryState();
    }

    /**
     * Turns the button red, rewires it to onRetryClick, shows the error tips, hint and tag, and
     * shrinks the ad container to a fixed dimension height.
     */
    private void showRetryState() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.zx_text_color_red)));
        actionButton.setTextColor(getResources().getColor(R.color.zx_white));
        actionButton.setText(R.string.zx_retry_now);
        actionButton.setOnClickListener(this::onRetryClick);
        tipsView.setText(R.string.zx_task_error);
        tipsView.setTextColor(getResources().getColor(R.color.zx_text_color_black_60));
        tagView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);

        // Replaces the animation with a static error image; inflateHead restores the animation on
        // retry.
        animView.setImageResource(R.drawable.zx_ic_error);

        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).height = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_148);
        adContainer.setLayoutParams(layoutParams);
    }

    /**
     * Restores the header texts and listener through initHeadView, then starts a fresh load.
     */
    private void onRetryClick(View view) {
        initHeadView();
        loadAd();
    }

    /**
     * 广告曝光后开始计时
     */
    private void startCountdown() {
        Observable.timer(taskInfo.duration, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::showCountdownTips)
                .subscribe();
    }

    /**
     * 展示结束广告后的提示语
     */
    private void showCountdownTips(Long tick) throws Exception {
        // 任务完成
        tipsView.setText(taskInfo.getShowTips());
        tipsView.setTextColor(ResourceUtil.getColor2(R.color.zx_color_red_80));

        // 广告任务页面，横版是展示action button，竖版是根据具体文案配置展示“更多”按钮
        if (adType == 1) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(TextUtils.isEmpty(taskInfo.btnText) ? View.GONE : View.VISIBLE);
        }
        state = 1;

        switchToShowAnimation();
    }

    /**
     * 切换到展示类的动画
     */
    private void switchToShowAnimation() {
        animView.pauseAnimation();
        animView.setAnimation(R.raw.zx_data2);
        animView.setRepeatCount(0);
        animView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportEvent(state);
        releaseAd();
        long elapsedTime = ElapsedTimeUtil.getElapsedTime() - startTime;
        HashMap<String, String> map = new HashMap<>();
        map.put("stay_time", String.valueOf(elapsedTime));
        StatsUtils.dispatchEvent("open_new_page_time_from_welfare", getClassName(), map);
    }

    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    /**
     * 上报事件
     *
     * @param state 任务状态
     */
    private void reportEvent(int state) {
        eventSent = true;
        HybridEventDispatcher.getInstance().onEvent(adType, sourceKey, state);
    }

    @Override
    protected String getClassName() {
        if (cachedPageName == null) {
            cachedPageName = String.format("%s_%s", super.getClassName(), adType);
        }
        return cachedPageName;
    }

    /**
     * Sends the click event with no extra properties.
     */
    private void reportMoreClick() {
        StatsUtils.dispatchEvent("click_ad_task_more", getClassName(), (Map<String, String>) null);
    }
}
