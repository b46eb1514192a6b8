/*
 * Screen showing the FAQ web page with a button into the feedback form. On start it adds the web
 * fragment once and reads the user id on an IO thread, storing it on the main thread. A hidden
 * volume-key sequence toggles heap dumping on out-of-memory crashes through CrashHandler, tracked
 * by a list of presses and the time of the first press.
 */
package com.lanrera.zxbook.user.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.V4WebSiteFragment;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.CrashHandler;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HelpAndFeedbackActivity extends SwipeBackActivity {
    @BindView(R.id.ctv_help_and_feedback)
    CommonTitleView mCtvTitle;

    /**
     * Volume key codes in press order since the current window opened.
     */
    private List<Integer> keyPattern = new ArrayList<>();
    /**
     * elapsedRealtime of the first press in the current 10-second window, or 0 when none is open.
     */
    private long firstKeyTime;
    private Long userId;

    public static void start(Activity context) {
        Intent intent = new Intent(context, HelpAndFeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_help_and_feedback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The title's back action just closes the screen.
        mCtvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        String faqUrl = Config.FAQ_URL_V6.getValue();

        // A recreated activity keeps the fragment restored with it.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            Fragment fragment = V4WebSiteFragment.createMe(new BundleBuilder().setUrl(faqUrl).create());
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, fragment)
                    .show(fragment).commit();
        }

        // The id is read on the IO thread and written to userId on the main thread, with the
        // subscription handed to addDisposable; a failure is only logged and leaves userId null.
        addDisposable(Single.just(true)
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().getUserId();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long userId) throws Exception {
                        HelpAndFeedbackActivity.this.userId = userId;
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e(className, "initData exception : " + throwable);
                    }
                }));
    }

    @OnClick(R.id.tv_feedback)
    public void onViewClicked() {
        UserFeedbackActivity.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a "faq" page exposure each time the screen becomes visible.
        StatsUtils.trackPageExposedSimple("faq");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 25 and 24 are KEYCODE_VOLUME_DOWN and KEYCODE_VOLUME_UP; any other key goes straight to
        // the superclass.
        if (25 == keyCode || 24 == keyCode) {
            if (firstKeyTime == 0) {
                firstKeyTime = SystemClock.elapsedRealtime();
            } else {
                // After more than 10 s since the first press the list is cleared; the current key
                // is still added below, but the timer stays 0, so the next press opens a new
                // window.
                if ((SystemClock.elapsedRealtime() - firstKeyTime) > 10 * 1000) {
                    //10s countdown expired
                    firstKeyTime = 0;
                    keyPattern.clear();
                }
            }
            keyPattern.add(keyCode);
            Logger.d(className, "onKeyUp: mPattern = " + keyPattern);
            // On a match both the list and the timer reset, so the whole sequence must be entered
            // again to toggle back.
            if (isKeyPatternMatched()) {
                firstKeyTime = 0;
                keyPattern.clear();
                if (CrashHandler.isDumpHprofDataEnable()) {
                    CrashHandler.disableDumpHprofData();
                    ToastUtil.showShort("已关闭OOM内存分析");
                } else {
                    CrashHandler.enableDumpHprofData();
                    ToastUtil.showShort("已开启OOM内存分析");
                }
            }
        }
        // The superclass still receives every key, including the volume keys counted above.
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Matches only when exactly ten keys are recorded: five volume-down followed by five
     * volume-up.
     */
    private boolean isKeyPatternMatched() {
        int patternLength = keyPattern.size();
        if (patternLength != 10) {
            return false;
        }

        for (int i = 0; i < patternLength; i++) {
            Integer key = keyPattern.get(i);
            // With ten keys the halves split at index 5: indexes 0 to 4 must be volume-down and 5
            // to 9 volume-up.
            if (i < patternLength / 2 && key != KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;
            }

            if (i >= patternLength / 2 && key != KeyEvent.KEYCODE_VOLUME_UP) {
                return false;
            }
        }
        return true;
    }
}
