/*
 * Starts the ad SDK once device identifiers are known and forwards its completion callback to the
 * caller's listeners. sdkInit records a first-launch flag and then waits for the OAID. When the
 * OAID arrives, it and a persisted mid are passed to init. init always initializes the bundled
 * SDK. Except on first launch or when LoadController selects the local target, init also builds
 * and starts a plugin copy by reflection. The singleton is the listener on both paths, so
 * onInitializationFinished fans out the result.
 */
package com.raldeto.component;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.callenia.base.common.ClientMetadata;
import com.callenia.base.common.Mobi;
import com.callenia.base.common.privacy.MobiIdentifier;
import com.raldeto.common.MobiLog;
import com.raldeto.common.SdkInitializationListener;
import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.download.Manager;
import com.raldeto.download.RequestManager;
import com.raldeto.unite.helpers.DevicesIDsHelper;
import com.raldeto.utils.Logger;
import com.raldeto.utils.SPHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 代理层
 */
class MobiSdkProxy implements SdkInitializationListener {
    /**
     * Shared instance created by newInstance; it is also the listener handed to the SDK, so
     * callbacks reach the fields below.
     */
    private static MobiSdkProxy mobiSdkProxy;
    /**
     * Set by videoInit and notified on every onInitializationFinished call.
     */
    private SdkInitializationListener videoListener;
    /**
     * Listener from the latest sdkInit; notified at most once, guarded by sdkInitFlag.
     */
    private SdkInitializationListener sdkListener;
    /**
     * True when sdkInit got an Activity context, and after any videoInit call.
     */
    private boolean videoInitFlag = false;
    /**
     * Becomes true after sdkListener's first notification, so later completions don't repeat it.
     */
    private boolean sdkInitFlag = false;
    /**
     * Kept from sdkInit; the deprecated videoInit overload throws while it is null.
     */
    private SdkConfiguration sdkConfiguration;

    /**
     * 初始化 sdk
     *
     * @param context       上下文对象
     * @param configuration sdk 配置
     * @param listener      该listener 遵循以最后一次的设置为准代理接收回调
     */
    public void sdkInit(final Context context, final SdkConfiguration configuration, SdkInitializationListener listener) {
        this.sdkListener = listener;
        this.videoInitFlag = context instanceof Activity;
        RequestManager.sentMu(context);
        // 是否第一次启动
        final boolean flag = SPHelper.getBoolean("FIRST_FLAG");
        if (!flag) {
            SPHelper.putBoolean("FIRST_FLAG", true);
        }
        this.sdkConfiguration = configuration;
        // init runs only inside this callback, after the OAID has been saved to preferences and to
        // Manager, where videoInit later reads it.
        DevicesIDsHelper helper = new DevicesIDsHelper(new DevicesIDsHelper.AppIdsUpdater() {
            @Override
            public void OnIdsAvalid(String oaid) {
                SPHelper.putString("CN_OAID", oaid);
                Manager.setOAID(oaid);
                ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
                String mid = handlerMid(clientMetadata);
                // Passes the singleton rather than sdkListener, so completion is routed through
                // onInitializationFinished.
                init(context, configuration, mobiSdkProxy, !flag, oaid, mid);
            }
        });
        helper.getOAID(context);
    }

    /**
     * Returns a mid that persists across runs: the stored MID if non-empty, else the URL-encoded
     * advertising identifier, else a random UUID, saving any new value under MID.
     */
    private String handlerMid(ClientMetadata clientMetadata) {
        String mid = SPHelper.getString("MID");
        if (!TextUtils.isEmpty(mid)) {
            return mid;
        }
        if (clientMetadata instanceof ClientMetadata) {
            MobiIdentifier moPubIdentifier = clientMetadata.getMoPubIdentifier();
            if (moPubIdentifier != null) {
                String id = moPubIdentifier.getAdvertisingInfo().getIdentifier(false);
                String encodedId = Uri.encode(id);
                SPHelper.putString("MID", encodedId);
                return encodedId;
            }
        }
        // Fallback when ClientMetadata has no identifier object; encoding leaves UUID text
        // unchanged, since hex digits and hyphens need no escaping.
        String id = UUID.randomUUID().toString();
        SPHelper.putString("MID", Uri.encode(id));
        return id;
    }

    /**
     * Runs init immediately with the OAID and mid already held by Manager, without waiting for an
     * OAID callback.
     */
    public void videoInit(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        this.videoListener = listener;
        // Any earlier sdkInit has set FIRST_FLAG, so isFirst is false here and the plugin path may
        // run.
        boolean flag = SPHelper.getBoolean("FIRST_FLAG");
        init(context, configuration, mobiSdkProxy, !flag, Manager.getOAID(), Manager.getMid());
        this.videoInitFlag = true;
    }

    /**
     * 视频广配置
     *
     * @param context         上下文
     * @param sdkInitListener 初始化回调
     */
    @Deprecated
    public void videoInit(Context context, SdkInitializationListener sdkInitListener) throws Exception {
        if (sdkConfiguration == null) {
            throw new RuntimeException("init Mobi sdk first, please");
        }
        videoInit(context, sdkConfiguration, sdkInitListener);
    }

    /**
     * 初始化 mobisdk
     */
    private void init(Context context, SdkConfiguration configuration, final SdkInitializationListener listener, boolean isFirst, String oaid, String mid) {
        // Logging is switched on only at DEBUG level.
        Logger.setFlag(MobiLog.LogLevel.DEBUG == configuration.getLevel());
        LoadController loadController = LoadController.newInstance();
        com.callenia.base.common.SdkConfiguration.Builder builder = new com.callenia.base.common.SdkConfiguration.Builder(configuration.getUnitId());
        String deviceId = configuration.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            builder.withTestDevice(deviceId);
        }
        Manager.setDebug(configuration.getLevel() == MobiLog.LogLevel.DEBUG);
        // DEBUG maps to log level 0, anything else to 1; the plugin builder below uses the same
        // mapping.
        builder.withLogLevel(configuration.getLevel() == MobiLog.LogLevel.DEBUG ? 0 : 1)
                .withOAID(oaid)
                .withMid(mid)
                .withDelayImprFirstOpen(configuration.getDelayImprFirstOpen());
        // The bundled SDK is started on every call, before deciding whether to start the plugin as
        // well.
        Mobi.initializeSdk(context, builder.build(), listener);
        /// 如果走本地, 内部 逻辑处理直接退出了
        if (isFirst || loadController.isLoadLocalTarget()) {
            return;
        }
        // Plugin path: rebuilds the same settings on the plugin's Builder by name. Setters go
        // through with, so a missing setter is skipped rather than aborting.
        try {
            Class<?> clz = PluginManager.getClass("com.raldeto.common.SdkConfiguration$Builder");
            // No plugin class ends here, leaving only the bundled SDK initialized.
            if (clz == null) {
                return;
            }
            Constructor<?> constructor = clz.getConstructor(PluginManager.getParamsType(String.class));
            Object o = constructor.newInstance(PluginManager.getObjectArr(configuration.getUnitId()));
            //! withDelayImprFirstOpen(long delayImpr)
            with(clz, o, "withDelayImprFirstOpen", PluginManager.getParamsType(Long.TYPE), PluginManager.getObjectArr(configuration.getDelayImprFirstOpen()));
            //! Add log output level
            MobiLog.LogLevel level = configuration.getLevel();
            Number arg = level == MobiLog.LogLevel.DEBUG ? 0 : 1;
            with(clz, o, "withLogLevel", PluginManager.getParamsType(int.class), PluginManager.getObjectArr(arg));
            Manager.setDebug(level == MobiLog.LogLevel.DEBUG);
            //! Set unique device test ID
            if (!TextUtils.isEmpty(configuration.getDeviceId())) {
                with(clz, o, "withTestDevice", PluginManager.getParamsType(String.class), PluginManager.getObjectArr(configuration.getDeviceId()));
            }
            with(clz, o, "withOAID", PluginManager.getParamsType(String.class), PluginManager.getObjectArr(Manager.getOAID()));
            with(clz, o, "withMid", PluginManager.getParamsType(String.class), PluginManager.getObjectArr(mid));
            // build and initializeSdk are not wrapped by with, so if either is absent it throws
            // and triggers the fallback below.
            Method withBuild = clz.getMethod("build");
            Object withBuildInvoke = withBuild.invoke(o);

            clz = PluginManager.getClass("com.raldeto.common.Mobi");
            if (clz == null) {
                return;
            }
            Method initializeSdk = clz.getMethod("initializeSdk", PluginManager.getParamsType(Context.class, Object.class, SdkInitializationListener.class));
            initializeSdk.invoke(null, PluginManager.getObjectArr(context, withBuildInvoke, listener));
            // MOBI_INIT is tracked only after the plugin initializeSdk returns normally.
            RequestManager.trackLog(context, "MOBI_INIT", true);
        } catch (Exception e) {
            // Any failure re-runs init with isFirst true, which starts the bundled SDK again and
            // returns before the plugin path, so recursion stops at one level.
            init(context, configuration, listener, true, oaid, mid);
        }
    }

    /**
     * Calls a public method by name on o and reports success; a null class, missing method or
     * exception inside the method yields false instead of throwing.
     */
    private boolean with(Class clz, Object o, String with, Class<?>[] paramsType, Object[] objects) {
        if (clz == null) {
            return false;
        }
        Method withDelayImprFirstOpen = null;
        try {
            withDelayImprFirstOpen = clz.getMethod(with, paramsType);
            withDelayImprFirstOpen.invoke(o, objects);
            return true;
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * sdkListener hears completion once across all calls; videoListener hears every call.
     */
    @Override
    public void onInitializationFinished() {
        if (sdkListener != null && !sdkInitFlag) {
            sdkListener.onInitializationFinished();
            sdkInitFlag = true;
        }
        if (videoListener != null) {
            videoListener.onInitializationFinished();
        }
    }

    /**
     * Lazily creates the shared instance under a class lock on first use.
     */
    public static MobiSdkProxy newInstance() {
        if (mobiSdkProxy == null) {
            synchronized (MobiSdkProxy.class) {
                if (mobiSdkProxy == null) {
                    mobiSdkProxy = new MobiSdkProxy();
                }
            }
        }
        return mobiSdkProxy;
    }
}
