/*
 * Runs the app's startup setup and decides what to do by process. A secondary process only
 * registers the Application, and any other non-main process just logs its name. The main process
 * sets up logging, error handling, config updaters, networking, hybrid pages, fonts, cache, push,
 * speech, the reader library and feedback in a fixed order. Work that needs privacy agreement
 * (stats, auth, update, ads, shelf sync and more) is handed to CtaHelper.runWhenReady in
 * handleCTA, and startSDK opens LaunchActivity, which works with CtaHelper on that step.
 */
package com.lanrera.zxbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.squareup.leakcanary.LeakCanary;
import com.lanrera.android.auth.flyme.FlymeAuthority;
import com.lanrera.android.auth.wx.WxAuthority;
import com.lanrera.android.config.ConfigManager;
import com.lanrera.android.hybrid.HybridFactory;
import com.lanrera.android.logger.DefaultLogHandler;
import com.lanrera.android.logger.FileLogHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.pay.wx.WxPayHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.CrashHandler;
import com.lanrera.android.weblogger.WebLogHandler;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.interceptor.HttpCommonInterceptor;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.config.AdConfigUpdater;
import com.lanrera.zxbook.base.config.CommonConfigUpdater;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.UserConfig;
import com.lanrera.zxbook.base.config.UserConfigUpdater;
import com.lanrera.zxbook.base.log.LogDirectory;
import com.lanrera.zxbook.base.push.PushManager;
import com.lanrera.zxbook.base.push.impl.MzPushRegistrar;
import com.lanrera.zxbook.base.push.notification.NotificationCenter;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.AppInitializer;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.act.ActSdkInitializer;
import com.lanrera.zxbook.common.auth.AuthHelper;
import com.lanrera.zxbook.common.auth.AuthInitializer;
import com.lanrera.zxbook.common.push.PushInitializer;
import com.lanrera.zxbook.common.push.PushProviderImpl;
import com.lanrera.zxbook.common.stats.MeizuStatSink;
import com.lanrera.zxbook.common.network.AppNetworkConfig;
import com.lanrera.zxbook.common.pay.PayInitializer;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.hybrid.ZxHybrid;
import com.lanrera.zxbook.main.NetworkTipsManager;
import com.lanrera.zxbook.reader.ad.ChapterEndRewardVideoConfig;
import com.lanrera.zxbook.reader.ad.ChapterEndRewardVideoConfig2;
import com.lanrera.zxbook.reader.config.font.FontManager2;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.user.update.UpdateController;
import com.lanrera.zxbook.utils.ActivityManager2;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;
import com.lanrera.zxbook.utils.PaintOptions;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class InitHelper {
    private static final String TAG = "InitHelper";

    public static void init(Application app) {
        // The secondary-process test comes before the main-process test; that process gets only
        // setApplication and then returns.
        if (PaintOptions.isSecondaryProcess(app)) {
            AppUtils.setApplication(app);
            return;
        }

        if (!PaintOptions.isMainProcess(app)) {
            Logger.d(TAG, "processName = " + PaintOptions.getProcessName(app));
            return;
        }

        // Records the wall-clock time at which main-process setup began, before anything else
        // runs.
        ElapsedTimeUtil.setElapsedTime(System.currentTimeMillis());
        AppUtils.setApplication(app);

        // LeakCanary is installed only outside SDK builds.
        if (!BuildFlags.isSdkBuild) {
            LeakCanary.install(app);
        }
        AuthHelper.getInstance().setClientId("YOUR_AUTH_CLIENT_ID");
        WxAuthority.getInstance().setAppId("ZX_NOT_SUPPORT");
        WxPayHandler.getInstance().setAppId("ZX_NOT_SUPPORT");
        FlymeAuthority.getInstance().setClientId("ZX_NOT_SUPPORT");
        FlymeAuthority.getInstance().setRedirectUrl("ZX_NOT_SUPPORT");
        MzPushRegistrar.appId = "ZX_NOT_SUPPORT";
        MzPushRegistrar.appKey = "ZX_NOT_SUPPORT";

        NotificationCenter.getInstance().setSmallIcon(R.drawable.zx_push_small);
        ChannelUtil.setDefaultChannel("weather");
        // Logging is set up before the RxJava and crash handlers, so their output reaches the
        // handlers added in initLogger.
        initLogger(app);
        // In RxJava 2, an error that can no longer be delivered, e.g. one raised after disposal,
        // goes to this handler. With no handler set it would be rethrown and crash the process;
        // here it is only logged as a warning.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                logError(throwable);
            }

            public void logError(Throwable e) throws Exception {
                Logger.w("Only catch exception after disposable has been disposed", e);
            }
        });
        CrashHandler.init(app);
        ActivityManager2.getInstance().init(app, SplashActivity.class);
        ChannelUtil.init(AppUtils.getContext(), channel -> Logger.d("ZxAdLogger", "initSpecialChannel() : " + channel));
        // ConfigManager is initialized before its updaters are added, and each updater is keyed by
        // the config class it refreshes.
        ConfigManager.getInstance().init(app);
        ConfigManager.getInstance().addConfigUpdater(Config.class, new CommonConfigUpdater());
        ConfigManager.getInstance().addConfigUpdater(ChapterEndRewardVideoConfig.class, new ChapterEndRewardVideoConfig2());
        ConfigManager.getInstance().addConfigUpdater(AdConfig.class, new AdConfigUpdater());
        ConfigManager.getInstance().addConfigUpdater(UserConfig.class, new UserConfigUpdater());
        // HttpCommonInterceptor reads the network type from this manager on every request.
        NetworkManager.getInstance().init(app);
        // This AppNetworkConfig goes to ApiServiceFactory; initLogger builds a separate instance
        // for the web log handler's interceptor.
        AppNetworkConfig networkConfig = new AppNetworkConfig(app);
        ApiServiceFactory.getInstance().init(app, networkConfig);
        HybridFactory.setDefaultHybridClass(ZxHybrid.class);
        FontManager2.getInstance().loadFonts();
        CacheManager.getInstance().init();
        PushInitializer.initPush(app);
        TtsSpeechPlayer.getInstance().setCredentials("YOUR_TTS_APP_ID", "YOUR_TTS_API_KEY", "YOUR_TTS_SECRET_KEY", "YOUR_TTS_SN");
        new ZLAndroidLibrary(app);
        FeedbackManager.getInstance().init(app);

        //初始化完整隐私合规后，所有初始化放这
        boolean shouldCheckPrivacyTerms = (BuildFlags.isZhaoxi && ChannelUtil.isYingYongBao()) || ChannelUtil.isYingYongBaoTeGong() || ChannelUtil.isSamsungnz();
        // shouldCheckPrivacyTerms is true for certain channels, one of them only together with the
        // isZhaoxi build flag, and is passed on to CtaHelper.
        handleCTA(app, shouldCheckPrivacyTerms, "YOUR_STAT_APP_ID");
        // Pay, share and network-tips setup runs right after handleCTA returns, not inside the
        // block it hands to CtaHelper.
        PayInitializer.init(app);
        ShareManager.getInstance().init();
        NetworkTipsManager.getInstance().init();
    }

    /**
     * Adds three log handlers in turn: console, a file handler writing to LogDirectory's folder,
     * and the web handler. The web handler is given its own HttpCommonInterceptor. Logging is
     * enabled only for non-release builds, and the file handler is also registered with
     * FeedbackManager.
     */
    private static void initLogger(Application app) {
        Logger.addLogHandler(new DefaultLogHandler());
        FileLogHandler fileLogHandler = new FileLogHandler(app);
        fileLogHandler.setLogDir(LogDirectory.getLogDir());
        Logger.addLogHandler(fileLogHandler);
        HttpCommonInterceptor interceptor = new HttpCommonInterceptor(app, new AppNetworkConfig(app));
        WebLogHandler.getInstance().init(interceptor, app, null);
        Logger.addLogHandler(WebLogHandler.getInstance());
        Logger.setLoggable(BuildFlags.isNotRelease);

        FeedbackManager.getInstance().addLogHandler(fileLogHandler);
    }

    /**
     * Builds and shows a dialog that an outside touch can't close. Confirm grants permission
     * through CtaHelper before dismissing, exit only dismisses, and other button values are
     * ignored.
     */
    private static Dialog createPermissionDialog(Activity activity) {
        return new CommonDialog.CommonDialogBuilder(activity)
                .setTitle(R.string.zx_ebook_app_name)
                .setMessage(R.string.zx_permission_dialog_message)
                .setCanceledOnTouchOutside(false)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_exit)
                .setButtonListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            CtaHelper.getInstance().grantPermission();
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                })
                .show();
    }

    private static void handleCTA(Application app, boolean shouldCheckPrivacyTerms, String statAppId) {
        // Registers the dialog CtaHelper uses to ask for agreement. It is an AgreementDialog,
        // shown at once and returned; its positive button grants permission and then dismisses,
        // and its negative button only dismisses.
        CtaHelper.getInstance().init(app, shouldCheckPrivacyTerms, (activity) -> {
            AgreementDialog dialog = new AgreementDialog(activity);
            dialog.setOnClickListener((dialog1, which) -> {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        CtaHelper.getInstance().grantPermission();
                        dialog1.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog1.dismiss();
                        break;
                }
            });
            dialog.show();
            return dialog;
        });

        // This block is handed to CtaHelper instead of being run now, so when it runs is up to
        // CtaHelper. StatsUtils is initialized first so the extra sink and the final
        // app_application_init event have somewhere to go.
        CtaHelper.getInstance().runWhenReady(() -> {
            StatsUtils.init(app, statAppId);
            // The extra stat sink is added only under the two build flags tested here.
            if (BuildFlags.isMeizu || BuildFlags.isSdkBuild) {
                Logger.d(TAG, "isMeizuChannel = true");
                StatsUtils.addStat(new MeizuStatSink(app));
            }
            AuthInitializer.getInstance().init(app);
            UpdateController.getInstance().init4(app);
            PushManager.getInstance().setListener(new PushProviderImpl());
            AdHelper.init(app);
            SyncManager.getInstance().init();
            AppInitializer.initApp(app);
            ActSdkInitializer.init(app);
            StatsUtils.trackEvent("app_application_init");
        });
    }

    /**
     * Opens LaunchActivity and always returns false.
     */
    public static boolean startSDK(Context ctx) {
        LaunchActivity.start(ctx);
        return false;
    }
}
