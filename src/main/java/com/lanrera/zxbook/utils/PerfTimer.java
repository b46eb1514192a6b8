/*
 * A small step timer based on SystemClock.elapsedRealtime, which is monotonic, so wall-clock
 * changes do not skew the numbers.
 */
package com.lanrera.zxbook.utils;

import android.os.SystemClock;

import com.lanrera.android.logger.Logger;

/**
 * Measures a piece of work in steps: each mark logs the time since the previous mark, stop logs the total. The clock
 * starts when the timer is made and again on start().
 */
public class PerfTimer {
    private final String tag;
    private final String name;
    private long startTime;
    private long lastTime;

    public PerfTimer(String tag, String name) {
        this.tag = tag;
        this.name = name;
        start();
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        lastTime = startTime;
    }

    public void mark(String step) {
        long now = SystemClock.elapsedRealtime();
        Logger.d(tag, name + ": " + step + " " + (now - lastTime) + "ms");
        // Moving lastTime makes each mark measure only its own step. Example: marks at 250 and 400
        // ms after start log 250ms and 150ms, and a stop at 500 logs total 500ms.
        lastTime = now;
    }

    public void stop() {
        Logger.d(tag, name + ": total " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}
