/*
 * Debounces clicks through one shared singleton that remembers the time and key of the last
 * accepted click.
 */
package com.lanrera.zxbook.utils;

import android.os.SystemClock;

import com.lanrera.android.logger.Logger;

public class ClickUtil {

    private static ClickUtil instance = new ClickUtil();

    public static ClickUtil getInstance() {
        return instance;
    }

    private String TAG = "ClickUtil";

    private long lastClickTime;

    private int lastKey;

    private int defaultKey = 100000;

    private int defaultInterval = 500;

    private ClickUtil() {

    }

    public boolean isRepeatClick() {
        return isRepeatClick(defaultKey, defaultInterval);
    }

    public boolean isRepeatClick(long interval) {
        return isRepeatClick(defaultKey, interval);
    }

    public boolean isRepeatClick(int key, long interval) {
        long currentTime = SystemClock.elapsedRealtime();
        // A rejected click keeps the old time, so the window runs from the last accepted click.
        // Example with key 1 and interval 500: clicks at 1000, 1300 and 1600 ms return false,
        // true, false, and a click with a different key is always accepted.
        boolean isClick = Math.abs(currentTime - lastClickTime) < interval;
        if (isClick && key == lastKey) {
            Logger.d(TAG, "isRepeatClick: true");
            return true;
        }
        lastClickTime = currentTime;
        lastKey = key;
        Logger.d(TAG, "isRepeatClick: false");
        return false;
    }
}
