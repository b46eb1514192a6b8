/*
 * Runs the one-time plugin initialization that AdxApi's load methods check for. It records success
 * in a volatile flag and a status message, which AdxApi reports when init is missing or failed.
 */
package com.obmevel.android.ad;

import android.content.Context;

import com.obmevel.android.common.async.Implementable;
import com.obmevel.android.common.log.LOG;
import com.obmevel.android.common.log.Logger;
import com.obmevel.android.plugin.AdxPlugin;
import com.obmevel.android.plugin.common.Threads;

/**
 * 进行sdk的集成初始化，只有集成初始化完成，才可正常使用业务API
 *
 */
public class AdxApiInit {

    private static final String TAG = "AdxApiInit";

    /**
     * Both fields are volatile so that a write in the init task is visible to readers on other
     * threads.
     */
    private static volatile boolean mInited = false;
    private static volatile String mMessage = "SDK not initialized, please call 'AdxApiInit.init()'";
    public static boolean isInited() {
        return mInited;
    }

    public static String message() {
        return mMessage;
    }

    public static void init(Context context, String mediaKey, String channel) {
        init(context, mediaKey, channel, null);
    }

    public static void init(Context context, final String mediaKey, final String channel, final String slotAssetsName) {
        // Only the application context is captured, so the caller's Activity is not kept alive by
        // the posted task.
        final Context appctx = context.getApplicationContext();
        Threads.MAIN.post(new Implementable("adx.plugin.init") {
            @Override
            protected void implement() {
                // Once init has succeeded, later calls do nothing; after a failure mInited stays
                // false, so calling init again retries.
                if(!mInited) {
                    try {
                        LOG.setEnabled(true);
                        LOG.setTag("adx.api");
                        Logger.setTag("adx.api");
                        Logger.setName("debug.adx.logger");
                        LOG.i(TAG, "adx plugin init: media=" + mediaKey
                                + ", channel=" + channel + ", assets=" + slotAssetsName);
                        new AdxPlugin().init(appctx, mediaKey, channel, slotAssetsName);
                        mInited = true;
                        mMessage = "SDK initialized"; // successfully
                    }catch (Throwable e) {
                        mMessage = "SDK initialize failed"; // failed
                        LOG.e(TAG, "adx plugin init failed: media=" + mediaKey
                                + ", channel=" + channel + ", assets=" + slotAssetsName + ", e=" + e, e);
                    }
                }
            }
        });
    }

}
