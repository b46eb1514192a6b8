/*
 * Registers with the vendor push SDK; the static appId and appKey must be set before register
 * runs.
 */
package com.lanrera.zxbook.base.push.impl;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.lanrera.zxbook.base.push.PushRegistrar;

/**
 * 魅族推送接入
 */
public class MzPushRegistrar implements PushRegistrar {

    public static String appId;
    public static String appKey;

    @Override
    public void register(Context context) {
        // This PushManager is the SDK class imported here, not the app's PushManager.
        PushManager.register(context, appId, appKey);
    }
}
