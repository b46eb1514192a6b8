/*
 * Decides when a back press exits: a second press within INTERVAL of the previous one returns
 * true.
 */
package com.alvonix.weather.utils;

/**
 * Back pressed twice within two seconds exits.
 */
public class DoubleClickExit {
    static final long INTERVAL = 2000;
    private static long sLastClick = 0;

    /**
     * True when this press follows another within the interval; otherwise it starts a new one.
     */
    public static boolean check() {
        long now = System.currentTimeMillis();
        if (now - sLastClick < INTERVAL) {
            // The reset makes a third quick press start a new pair instead of exiting again.
            sLastClick = 0;
            return true;
        }
        sLastClick = now;
        return false;
    }
}
