/*
 * Countdown text view that shows remaining time as hours, minutes and seconds between an optional
 * prefix or suffix. setTargetTime derives the remaining seconds from targetTime minus the offset,
 * shows them and restarts a one-second tick posted on the view; each tick decrements and redraws.
 * Ticking starts on attach and stops on detach, and countDownDisabled blocks or ends it. The
 * offset is read only in refresh, so setJet must come before setTargetTime.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class TimeView extends AppCompatTextView {

    /**
     * Both are milliseconds; only their difference is used.
     */
    private long targetTime = 0, offset = 0;
    private long hours = 0, minutes = 0, seconds = 0;
    private String prefixText = "", suffixText = "";
    private boolean ticking;
    private long remainingSeconds;
    private OnCountDownOverListener countDownOverListener;
    private boolean countDownDisabled;

    private boolean excludeSpace;

    public TimeView(Context context) {
        super(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Negative totals display as zero; example: 3725 gives "01 : 02 : 05", and hours are not
     * capped, so 360000 gives "100 : 00 : 00".
     */
    private void setTime(long totalSeconds) {
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        seconds = totalSeconds % 60;
        minutes = totalSeconds % 3600 / 60;
        hours = totalSeconds / 60 / 60;
        String formatHour = String.format("%02d", hours);
        String formatMinute = String.format("%02d", minutes);
        String formatSecond = String.format("%02d", seconds);
        // excludeSpace picks "01:02:05" instead of "01 : 02 : 05".
        String time = prefixText + formatHour + (excludeSpace ? ":" : " : ") +
                formatMinute + (!excludeSpace ? " : " : ":") + formatSecond + suffixText;
        setText(time);
        // Ticks keep running past zero, so this fires on each tick from zero onward until ticking
        // stops.
        if (totalSeconds <= 0 && countDownOverListener != null) {
            countDownOverListener.onCountDownOver();
        }
    }

    private void refresh() {
        // Integer division truncates, so 2500 ms becomes 2 seconds.
        remainingSeconds = (targetTime - offset) / 1000;
        setTime(remainingSeconds);
        // Stopping first leaves exactly one pending tick and restarts the one-second phase.
        stopTicking();
        startTicking();
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
        refresh();
    }

    public void setJet(long jet) {
        this.offset = jet;
    }

    /**
     * Prefix and suffix are exclusive: this always clears the suffix, while an empty prefix keeps
     * the previous prefix.
     */
    public void setPrefixText(String prefixText) {
        if (!TextUtils.isEmpty(prefixText)) {
            this.prefixText = prefixText;
        }
        this.suffixText = "";
    }

    public void setSuffixText(String suffixText) {
        if (!TextUtils.isEmpty(suffixText)) {
            this.suffixText = suffixText;
        }
        this.prefixText = "";
    }

    public void setDontNeedCountDown(boolean dontNeedCountDown) {
        this.countDownDisabled = dontNeedCountDown;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTicking();
    }

    /**
     * The ticking flag prevents a second pending tick, for example when the view attaches after
     * setTargetTime already started one.
     */
    private void startTicking() {
        if (!ticking && !countDownDisabled) {
            postDelayed(tickRunnable, 1000);
            ticking = true;
        }
    }

    private void stopTicking() {
        removeCallbacks(tickRunnable);
        ticking = false;
    }

    public void setOnCountDownOverListener(OnCountDownOverListener listener) {
        countDownOverListener = listener;
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick already posted when the countdown is disabled returns without reposting,
            // which ends the loop.
            if (countDownDisabled) {
                return;
            }
            // Counts by ticks rather than reading a clock.
            remainingSeconds--;
            setTime(remainingSeconds);
            postDelayed(this, 1000);
        }
    };

    public void setExcludeSpace(boolean excludeSpace) {
        this.excludeSpace = excludeSpace;
    }

    public interface OnCountDownOverListener {
        void onCountDownOver();
    }
}
