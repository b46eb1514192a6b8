/*
 * Writes one debug log line under the tag ActSdkInitializer and does nothing else; the Application
 * argument is unused.
 */
package com.lanrera.zxbook.common.act;

import android.app.Application;

import com.lanrera.android.logger.Logger;

/**
 * Start-up hook of the campaign (activity) SDK. This build carries no campaign SDK, so the hook
 * only records that it ran.
 */
public class ActSdkInitializer {

    public static void init(Application app) {
        Logger.d("ActSdkInitializer", "no campaign sdk in this build");
    }
}
