/*
 * Routes ad strategy log messages to debug and error logs under one shared tag.
 */
package com.lanrera.zxbook.reader.ad.strategy;

import com.lanrera.android.logger.Logger;

public class AdStrategyLogger {
    public static void info(String log) {
        Logger.d("ZxAdLogger-Strategy", log);
    }

    public static void error(String log) {
        Logger.e("ZxAdLogger-Strategy", "Error:" + log);
    }
}
