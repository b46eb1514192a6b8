// Stand-in for com.thread.ThreadManager: one shared scheduler for timed tasks.
package com.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ThreadManager {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "timer");
        t.setDaemon(true);
        return t;
    });

    public static ScheduledExecutorService getTimerScheduler() {
        return TIMER;
    }
}
