/*
 * Shows a rewarded video ad as an intermediate page and reports the outcome to AdManager when the
 * page is destroyed. The static launchers filter out refused or cooling-down requests before the
 * activity starts. initData2 maps the source to an ad slot and loads the ad with a listener that
 * updates rewardGranted and rewardFailed. When the ad closes, or when an activity result arrives
 * under BuildFlags.isVivo, grantOrFinish either fetches free reading time off the main thread and
 * toasts it, or simply finishes. onDestroy then passes awardInfo and both flags on and releases
 * the ad request.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.award.AdAwardManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.Map;

/**
 * 激励视频
 * 获取更多阅读时长
 */
public class RewardVideoActivity extends ArchActivity {

    /**
     * 激励视频类型
     */
    private String source;
    /**
     * 中间页失败的失败提示文案
     */
    private String tipMessage;
    /**
     * 是否获得免费阅读时长
     */
    private RewardVideoAwardInfo awardInfo;
    //应用暂停后标志
    private boolean hasPaused;

    /**
     * Set by the ad's reward verification. It is reported in onDestroy and must be true before
     * free time is fetched.
     */
    private boolean rewardGranted;

    /**
     * True only after a request error, and cleared again if a reward verification arrives later.
     */
    private boolean rewardFailed;

    /**
     * Copied from the launch intent and false when the extra is absent; it gates the free-time
     * fetch in grantOrFinish.
     */
    private boolean fetchAwardInfo;

    /**
     * Kept so onDestroy can release the loaded ad.
     */
    private AdRequest adRequest;

    /**
     * 启动中间页
     *
     * @param context  任意context
     * @param source   触发广告激励视频的类型
     * @param pageName 触发广告激励视频的页面
     */
    public static void start(Context context, String source, String pageName, String tip) {
        // Always asks for the award to be fetched after a granted gain_read_time video.
        startWithAwardFlag(context, source, pageName, tip, true);
    }

    public static void startWithAwardFlag(Context context, String source, String pageName, String tip, boolean fetchAwardInfo) {
        // When BuildFlags.isHuawei is set, gain_read_time is refused with a toast and no page is
        // started.
        if ("gain_read_time".equals(source) && BuildFlags.isHuawei) {
            ToastUtil.showShort("当前版本暂不支持此活动");
            return;
        }

        // isCoolingDown(true) shows the remaining-seconds toast itself, so a request made during
        // the cooldown just returns.
        if (RewardVideoManager.getInstance().isCoolingDown(true)) {
            return;
        }

        Intent intent = new Intent(context, RewardVideoActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("pageName", pageName);
        intent.putExtra("tip", tip);
        intent.putExtra("fetchAwardInfo", fetchAwardInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_reward_video;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        hasPaused = false;
        awardInfo = new RewardVideoAwardInfo();
        source = getIntent().getStringExtra("source");
        String pageName = getIntent().getStringExtra("pageName");
        fetchAwardInfo = getIntent().getBooleanExtra("fetchAwardInfo", false);
        awardInfo.source = source;
        tipMessage = getIntent().getStringExtra("tip");
        // An empty or missing tip falls back to a generic busy message, which is shown if the ad
        // request fails.
        if (TextUtils.isEmpty(tipMessage)) {
            tipMessage = "服务器忙,请稍后再试";
        }

        // TextUtils.equals is null-safe, so a missing or unknown source falls through to
        // REWARD_VIDEO. video_after_ad shares the CREDIT_EARN slot with credit_earn.
        ZxAdSlot zxAdSlot;
        if (TextUtils.equals(source, "chapter_end")) {
            zxAdSlot = ZxAdSlot.CHAPTER_END;
        } else if (TextUtils.equals(source, "credit_earn")) {
            zxAdSlot = ZxAdSlot.CREDIT_EARN;
        } else if (TextUtils.equals(source, "gain_read_time")) {
            zxAdSlot = ZxAdSlot.GET_READ_TIME;
        } else if (TextUtils.equals(source, "reader_credit_earn")) {
            zxAdSlot = ZxAdSlot.READER_CREDIT_EARN;
        } else if (TextUtils.equals(source, "free_feed")) {
            zxAdSlot = ZxAdSlot.FREE_FEED;
        } else if (TextUtils.equals(source, "video_after_ad")) {
            zxAdSlot = ZxAdSlot.CREDIT_EARN;
        } else {
            zxAdSlot = ZxAdSlot.REWARD_VIDEO;
        }
        RewardVideoAdConfig config = new RewardVideoAdConfig();
        config.setPositionCode(zxAdSlot.convert2PositionCode());
        config.setEventBean(new EventBean.Builder()
                .pageName(pageName)
                .source(source)
                .build());
        config.setHorizontal(false);
        config.setActivity(this);
        config.setListener(new ZXRewardVideoAdListener() {
            @Override
            public void onAdClose() {
                //关闭按钮，若已完播，则下发奖励
                Logger.d(className, "onAdClose");
                // Under BuildFlags.isVivo the close is ignored here, and onActivityResult drives
                // grantOrFinish instead.
                if (!BuildFlags.isVivo) {
                    grantOrFinish(fetchAwardInfo, source);
                }
            }

            @Override
            public void onVideoComplete() {
                Logger.d(className, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Logger.d(className, "onVideoError");
            }

            /**
             * 激励视频验证回调事件
             *
             * @param rewardVerify  是否有效
             * @param rewardAmount  数量
             * @param rewardName    自己配置的名称
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // A watch is recorded only for a verified reward, which starts the cooldown in
                // RewardVideoManager.
                rewardGranted = rewardVerify;
                rewardFailed = false;
                if (rewardGranted) {
                    RewardVideoManager.getInstance().recordWatch();
                }
            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest adRequest) {
                Logger.d(className, "onAdRequestError msg : " + msg);
                showErrorAndFinish();
            }

            @Override
            public void onAdSkip() {
                Logger.d(className, "onAdSkip");
            }

            @Override
            public void onAdClicked() {
                Logger.d(className, "onAdClicked");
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
            public void onAdStats(String s, Map<String, String> map) {

            }
        });
        adRequest = AdLoader.load(config);
    }

    /**
     * Free time is fetched only for a verified gain_read_time video launched with fetchAwardInfo;
     * every other case finishes at once.
     */
    private void grantOrFinish(boolean fetchAwardInfo, String source) {
        if (fetchAwardInfo && "gain_read_time".equals(source) && rewardGranted) {
            // receiveGain runs on an io thread and its result is handled on the main thread.
            // doOnTerminate finishes the page on both success and error. On success it runs after
            // showAwardToast has handled the value, so awardInfo is filled before onDestroy
            // reports it.
            addDisposable(Observable
                    .fromCallable(RewardVideoActivity::fetchFreeTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(this::finishSelf)
                    .subscribe(this::showAwardToast, this::logError));
        } else {
            finish();
        }
    }

    private static Integer fetchFreeTime() throws Exception {
        return AdAwardManager.getInstance().receiveGain();
    }

    private void finishSelf() throws Exception {
        finish();
    }

    /**
     * A result of zero or less leaves awardInfo unchanged and shows nothing. Above 3600 the value
     * is shown as whole hours, above 60 as whole minutes, and otherwise as is with the seconds
     * unit. For example, 7200 gives 2小时, 90 gives 1分钟 because integer division drops the rest,
     * 3600 gives 60分钟, and 45 gives 45秒.
     */
    private void showAwardToast(Integer freeTimeMinutes) throws Exception {
        Logger.d(className, "RewardVideoActivity---onAdClose() called with: freeTimeMinutes = [" + freeTimeMinutes + "]");
        if (freeTimeMinutes > 0) {
            awardInfo.hasReceive = true;
            awardInfo.awardTime = freeTimeMinutes;
            String freeTimeStr;
            if (freeTimeMinutes > 60 * 60) {
                //一小时以上，显示小时数
                freeTimeStr = (freeTimeMinutes / (60 * 60)) + "小时";
            } else if (freeTimeMinutes > 60) {
                //一分钟以上，显示分钟数
                freeTimeStr = (freeTimeMinutes / 60) + "分钟";
            } else {
                //其他情况显示原始时长
                freeTimeStr = freeTimeMinutes + "秒";
            }
            ToastUtil.showShort(String.format(Locale.CHINA, "恭喜获得%s免费阅读时长", freeTimeStr));
        }
    }

    private void logError(Throwable throwable) throws Exception {
        Logger.d(className, throwable);
    }

    /**
     * Offline, the tip is replaced with a no-network message. The attempt is then marked failed,
     * so onDestroy reports rewardGranted false and rewardFailed true.
     */
    private void showErrorAndFinish() {
        if (!NetworkUtils.isOnline(this)) {
            tipMessage = "无网络";
        }
        ToastUtil.showShort(tipMessage);
        rewardGranted = false;
        rewardFailed = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AdManager is notified on every destroy path, including request errors and back presses,
        // with whatever flags are current at that point.
        AdManager.getInstance().notifyRewardVideoFinished(awardInfo, rewardGranted, rewardFailed);
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(className, "onResume mHasPause : " + hasPaused);
    }

    @Override
    public void onBackPressed() {
        Logger.d(className, "onBackPressed mHasPause : " + hasPaused);
        // Back presses are logged and ignored until the activity has paused at least once; after
        // that they close the page normally.
        if (hasPaused) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Under BuildFlags.isVivo the activity result takes the place of onAdClose. The cooldown
        // is recorded here when no verification came, and grantOrFinish then fetches free time
        // only if a reward was verified.
        if (BuildFlags.isVivo) {
            if (!rewardGranted) {
                RewardVideoManager.getInstance().recordWatch();
            }
            grantOrFinish(fetchAwardInfo, source);
        }
    }
}
