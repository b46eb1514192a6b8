/*
 * Static entry point for recording statistics: page start and end, plain and valued events, and
 * errors. Every recording call first checks that init() has stored an Application; if not, it logs
 * an error and returns. Otherwise it logs the arguments and passes them unchanged to the
 * ZxStatManager singleton. init() must run before anything else, and a second call is ignored
 * because the stored Application is what verifyContext() tests. getContext() hands that
 * Application to other classes, such as EventQueue's Wi-Fi checks.
 */
package com.lanrera.android.stat;

import android.app.Application;

import com.lanrera.android.logger.Logger;

import java.util.Map;

/**
 * @see ZxStatManager
 */
public class ZxStatApi {
    private static final String TAG = "ZxStatApi";
    /**
     * Set once by init(); non-null means initialised. It is null until then, so getContext()
     * returns null before init().
     */
    static Application sContext;

    /**
     * 页面结束
     *
     * @param page
     * @param map
     */
    public static void end(String page, Map<String, String> map) {
        // Calls made before init() are dropped after the error log, not queued for later.
        if (!verifyContext()) {
            Logger.e(TAG, "end: must init() before end!");
            return;
        }
        Logger.d(TAG, "end() called with: page = [" + page + "], map = [" + map + "]");
        ZxStatManager.getInstance().end(page, map);
    }

    /**
     * 错误
     *
     * @param name
     * @param map
     */
    public static void error(String name, Map<String, String> map, Throwable throwable) {
        if (!verifyContext()) {
            Logger.e(TAG, "error: must init() before error!");
            return;
        }
        Logger.d(TAG, "error() called with: name = [" + name + "], map = [" + map + "]", throwable);
        ZxStatManager.getInstance().error(name, map, throwable);
    }

    public static Application getContext() {
        return sContext;
    }

    /**
     * 初始化
     *
     * @param context
     *
     */
    public static void init(Application context) {
        // A second init() keeps the first Application and does not run the manager's init again.
        if (verifyContext()) {
            Logger.e(TAG, "init: init twice not work!");
            return;
        }
        // A null context leaves verifyContext() false, so the other calls keep being rejected and
        // init() can still be called again.
        sContext = context;
        ZxStatManager.getInstance().init(sContext);
    }

    /**
     * 事件。无统计值
     *
     * @param event 事件名称
     * @param map
     */
    public static void onEvent(String event, Map<String, String> map) {
        if (!verifyContext()) {
            Logger.e(TAG, "onEvent: must init() before onEvent!");
            return;
        }
        Logger.d(TAG, "onEvent() called with: event = [" + event + "], map = [" + map + "]");
        ZxStatManager.getInstance().onEvent(event, map);
    }

    /**
     * 事件。有统计值
     *
     * @param event 事件名称
     * @param map
     * @param value
     */
    public static void onEventValue(String event, Map<String, String> map, int value) {
        if (!verifyContext()) {
            Logger.e(TAG, "onEventValue: must init() before onEventValue!");
            return;
        }
        Logger.d(TAG, "onEventValue() called with: event = [" + event + "], map = [" + map + "], value = [" + value + "]");
        ZxStatManager.getInstance().onEventValue(event, map, value);
    }

    /**
     * 页面开始
     *
     * @param page
     * @param map
     */
    public static void start(String page, Map<String, String> map) {
        if (!verifyContext()) {
            Logger.e(TAG, "start: must init() before start!");
            return;
        }
        Logger.d(TAG, "start() called with: page = [" + page + "], map = [" + map + "]");
        ZxStatManager.getInstance().start(page, map);
    }

    private static boolean verifyContext() {
        return sContext != null;
    }
}
