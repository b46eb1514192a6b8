/*
 * Shows the time left until endTime as HH:MM:SS, clamped at zero. start posts a Runnable that
 * refreshes the text and reposts itself every second while running is true and time remains. stop
 * clears the flag and removes any pending post. setTime updates the text once and does not start
 * ticking.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Countdown to an end time (milliseconds since the epoch) shown as HH:MM:SS, ticking each second
 * between start() and stop(); it stays at 00:00:00 once the time has passed.
 */
public class TimerView extends AppCompatTextView {

    private long endTime;
    private boolean running;

    /**
     * The chain ends by itself once remaining reaches zero, after drawing 00:00:00 one last time.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateText();
            if (running && remaining() > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTime(long endTime) {
        this.endTime = endTime;
        updateText();
    }

    public void start() {
        // Stopping first removes any pending tick, so calling start twice never runs two chains at
        // once.
        stop();
        running = true;
        tick.run();
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    private long remaining() {
        return Math.max(0, endTime - System.currentTimeMillis());
    }

    static String format(long millis) {
        // Hours are not wrapped at 24: 90061000 ms is 90061 s, which shows as 25:01:01.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    protected void updateText() {
        setText(format(remaining()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
