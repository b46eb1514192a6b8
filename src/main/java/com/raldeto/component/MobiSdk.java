/*
 * Static entry points that store the SDK configuration, initialize AppUtils with the application,
 * then hand initialization of the SDK or of rewarded video to a fresh MobiSdkProxy.
 */
package com.raldeto.component;

import android.app.Application;
import android.content.Context;

import com.raldeto.common.SdkInitializationListener;
import com.raldeto.utils.AppUtils;

/**
 * 初始化SDK相关
 */
public class MobiSdk {
    /**
     * Null until initializeSdk runs; each call replaces it.
     */
    private static SdkConfiguration sdkConfiguration;

    public static SdkConfiguration getConfiguration() {
        return sdkConfiguration;
    }

    public static void initializeSdk(final Context context, final SdkConfiguration sdkConfiguration,
                                     final SdkInitializationListener sdkInitializationListener) {
        MobiSdk.sdkConfiguration = sdkConfiguration;
        // The cast requires the application context to be an Application; otherwise it throws
        // before the proxy is called.
        AppUtils.init((Application) context.getApplicationContext());
        MobiSdkProxy.newInstance().sdkInit(context, sdkConfiguration, sdkInitializationListener);
    }

    /** 初始化激励视频 */
    public static void initializeReVideo(final Context context, final SdkConfiguration sdkConfiguration,
                                         final SdkInitializationListener sdkInitializationListener) {
        // Any exception from video initialization is caught and ignored, unlike in initializeSdk.
        try {
            MobiSdkProxy.newInstance().videoInit(context, sdkConfiguration, sdkInitializationListener);
        } catch (Exception ignored) {

        }
    }

    public static void initializeReVideo(final Context context,
                                         SdkInitializationListener sdkInitializationListener) {
        try {
            MobiSdkProxy.newInstance().videoInit(context, sdkInitializationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
