package com.lanrera.zxbook.user;

import android.app.Application;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

/**
 * Sets the network up as the reader's start does (InitHelper); the requests carry the uid and
 * token set here (uid -1 and no token: nobody signed in).
 */
public final class UserTestSupport {
    public static long uid = -1;
    public static String token = "";

    private UserTestSupport() {
    }

    public static void init() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        NetworkManager.getInstance().init(app);
        ApiServiceFactory.getInstance().init(app, new NetworkConfig() {
            @Override public String baseUrl() { return "https://api.reader.example/"; }
            @Override public long uid() { return uid; }
            @Override public String pushId() { return null; }
            @Override public String pushType() { return null; }
            @Override public String uniqueId() { return "unique"; }
            @Override public String accessToken() { return token; }
            @Override public boolean refreshToken() { return false; }
            @Override public void onEvent(String event, String url, Map<String, String> map) { }
            @Override public List<Interceptor> interceptors() { return null; }
            @Override public LogHandler logHandler() { return null; }
            @Override public String getZxUdid() { return "udid"; }
            @Override public String androidId() { return "android-id"; }
            @Override public int versionCode() { return 1; }
            @Override public String versionName() { return "1.0"; }
        });
    }
}
