/*
 * Writes every Fish SDK message at debug level under one shared tag, prefixed with "FishSDK-".
 */
package com.lanrera.android.ad.fish;

import com.lanrera.android.logger.Logger;

public class FishLogger {

    public static void log(String msg) {
        Logger.d("ZxAdLogger", "FishSDK-" + msg);
    }
}
