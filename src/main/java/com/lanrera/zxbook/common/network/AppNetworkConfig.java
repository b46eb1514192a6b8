/*
 * Supplies the network layer with its per-app settings. The base URL, user id, token, push ids and
 * device ids come from app managers and device utilities each time they are asked for. The
 * interceptor list is created once and handed out as the same instance. The file log handler is
 * built lazily on first request, pointed at a logs-okhttp folder under external files, and also
 * registered with the feedback manager. Version code and name are fixed constants.
 */
package com.lanrera.zxbook.common.network;

import android.app.Application;

import com.lanrera.android.logger.FileLogHandler;
import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.push.PushManager;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.utils.device.UniqueIdProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class AppNetworkConfig implements NetworkConfig {
    private Application application;

    /**
     * This list starts empty, and interceptors() returns this same instance on every call, so
     * entries added through it are kept.
     */
    private List<Interceptor> interceptorList = new ArrayList<>();
    private FileLogHandler fileLogHandler;

    public AppNetworkConfig(Application application) {
        this.application = application;
    }

    @Override
    public String baseUrl() {
        return Config.CBOOK_HOST.getValue();
    }

    @Override
    public long uid() {
        return UserManager.getInstance().getUserId();
    }

    @Override
    public String pushId() {
        return PushManager.getInstance().getPushId();
    }

    @Override
    public String pushType() {
        return PushManager.getInstance().getPushType();
    }

    @Override
    public String uniqueId() {
        return UniqueIdProvider.getUniqueId();
    }

    @Override
    public String accessToken() {
        return UserManager.getInstance().getAccessToken();
    }

    @Override
    public boolean refreshToken() {
        // The boolean result is whatever UserManager.refreshAccessToken reports.
        return UserManager.getInstance().refreshAccessToken();
    }

    @Override
    public void onEvent(String event, String url, Map<String, String> map) {
        StatsUtils.dispatchEvent(event, url, map);
    }

    @Override
    public List<Interceptor> interceptors() {
        return interceptorList;
    }

    @Override
    public LogHandler logHandler() {
        // The check and build are done again inside the lock, so two threads that both saw null on
        // the first check create only one handler.
        if (fileLogHandler == null) {
            synchronized (this) {
                if (fileLogHandler == null) {
                    FileLogHandler fileLogHandler = new FileLogHandler(application);
                    File dir = application.getExternalFilesDir(null);
                    // With no external files directory, null is returned and nothing is cached, so
                    // a later call tries again once storage is available.
                    if (dir == null) {
                        return null;
                    }

                    fileLogHandler.setLogDir(new File(dir, "logs-okhttp"));
                    // The field is set only after the log directory is configured. Code that sees
                    // a non-null handler therefore gets one that already has its directory set.
                    this.fileLogHandler = fileLogHandler;
                    // Registration with the feedback manager happens only when the handler is
                    // created, so it is added at most once.
                    FeedbackManager.getInstance().addLogHandler(fileLogHandler);
                }
            }
        }

        return fileLogHandler;
    }

    @Override
    public String getZxUdid() {
        // SDK builds use the compatible udid variant; regular builds use the standard one. Both
        // read from the application context.
        return BuildFlags.isSdkBuild ?
                DeviceUtils.getCompatZxUdid(AppUtils.getContext()) :
                DeviceUtils.getZxUdid(AppUtils.getContext());
    }

    @Override
    public String androidId() {
        return DeviceUtils.getAndroidId(application);
    }

    @Override
    public int versionCode() {
        return 6001001;
    }

    @Override
    public String versionName() {
        return "6.1.001";
    }
}
