/*
 * Shows a once-per-second countdown on a clickable text view and reports either a user skip or the
 * end of the countdown. countDown() draws the current count and posts a one-second runnable that
 * decrements it and calls countDown() again while the count stays above zero, so the tick chain
 * lives on the view's message queue. A click or stopCountDown() sets mSkip, and detaching sets
 * mIsDetached; either one stops further ticks and suppresses onTimeOver, though a tick already
 * posted still runs and decrements once.
 */
package com.lanrera.android.ad.base.splash;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.android.ad.base.R;

import java.util.Locale;

public class SkipView extends AppCompatTextView implements View.OnClickListener {

    /**
     * Starting count in seconds; countDown() also hides the view whenever the remaining count
     * equals this value.
     */
    public static final int DEFAULT_COUNT_DOWN_TIME = 5;

    private OnSkipListener mOnSkipListener;
    private OnTimeOverListener mOnTimeOverListener;

    private int mCountDownTime = DEFAULT_COUNT_DOWN_TIME;
    private boolean mClickAd;
    private boolean mSkip;
    private boolean mIsDetached;

    public SkipView(Context context) {
        this(context, null);
    }

    public SkipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    public void setOnSkipListener(OnSkipListener onSkipListener) {
        mOnSkipListener = onSkipListener;
    }

    public void setOnTimeOverListener(OnTimeOverListener onTimeOverListener) {
        mOnTimeOverListener = onTimeOverListener;
    }

    public void setClickAd(boolean clickAd) {
        mClickAd = clickAd;
    }

    public void setCountDownTime(int countDownTime) {
        mCountDownTime = countDownTime;
    }

    /**
     * Trace with the default of 5: the view is hidden for the first second, then shows 4, 3, 2 and
     * 1 on later ticks, and the tick that takes the count to 0 calls onTimeOver about five seconds
     * after the first call. A count of 0 or less still waits one second and then fires onTimeOver.
     */
    public void countDown() {
        if (mCountDownTime == DEFAULT_COUNT_DOWN_TIME) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Formats the count into the zx_skip_count_down resource with the CHINA locale, so
            // that string needs exactly one integer placeholder.
            setText(String.format(Locale.CHINA, getContext().getString(R.string.zx_skip_count_down), mCountDownTime));
            setBackground(getResources().getDrawable(R.drawable.zx_ad_splash_skip_bg));
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCountDownTime--;
                if (mCountDownTime > 0) {
                    if (mSkip || mIsDetached) {
                        return;
                    }
                    countDown();
                } else {
                    if (mOnTimeOverListener != null && !mSkip && !mIsDetached) {
                        mOnTimeOverListener.onTimeOver();
                    }
                }
            }
        }, 1000);
    }

    public void stopCountDown() {
        mSkip = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsDetached = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Reattaching clears the flag but does not restart a chain that stopped while detached;
        // countDown() must be called again for that.
        mIsDetached = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        mSkip = true;
        if (mOnSkipListener != null) {
            mOnSkipListener.onSkip();
        }
    }

    public interface OnTimeOverListener {

        void onTimeOver();
    }

    public interface OnSkipListener {

        void onSkip();
    }
}
