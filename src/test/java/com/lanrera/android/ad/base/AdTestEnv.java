/*
 * Brings up the app's network layer and the ad SDK for Robolectric tests, and records every stats
 * event. start calls network first, so the backend, the permission and the API factory exist
 * before the provider is added and the SDK is initialised. It clears EVENTS last, so events raised
 * during initialisation are never counted by tests. TestNetworkConfig supplies fixed identity and
 * version values, no interceptors and no log handler.
 */
package com.lanrera.android.ad.base;

import android.app.Application;

import com.lanrera.android.ad.fish.FishAdProvider;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.android.logger.LogHandler;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.Interceptor;

/** Sets the ad SDK up as the reader's start does (Fish provider, stats sink) against the stand-in backend. */
public final class AdTestEnv {
    /** Every ad stats event, as "event_name@page". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static Application start() {
        Application app = network();
        FishAdProvider provider = new FishAdProvider();
        provider.setConfig(new AdConfig().setAppId("test_app").setAppName("test"));
        UnionAdSdk.getInstance().addAdProvider(provider);
        InitConfig initConfig = new InitConfig();
        initConfig.setApplication(app);
        // Only the event name and page are kept, joined as name@page, the form tests filter on
        // with prefixes such as ad_error@; the params map is dropped.
        initConfig.setStats((eventName, pageName, params) -> EVENTS.add(eventName + "@" + pageName));
        UnionAdSdk.getInstance().init(initConfig);
        EVENTS.clear();
        return app;
    }

    /** The app's network layer pointed at the stand-in backend. */
    public static Application network() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // a normal permission, granted at install
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        AppUtils.setApplication(app);
        // AppUtils and NetworkManager receive the application before ApiServiceFactory is
        // initialised with the test config.
        NetworkManager.getInstance().init(app);
        ApiServiceFactory.getInstance().init(app, new TestNetworkConfig());
        return app;
    }

    /**
     * Every method returns a constant, so requests look the same on every run; interceptors
     * returns a new empty list and logHandler returns null.
     */
    private static final class TestNetworkConfig implements NetworkConfig {
        public String baseUrl() { return "https://api.reader.example/"; }
        public long uid() { return 0; }
        public String pushId() { return ""; }
        public String pushType() { return ""; }
        public String uniqueId() { return "test"; }
        public String accessToken() { return ""; }
        public boolean refreshToken() { return false; }
        public void onEvent(String event, String url, Map<String, String> map) { }
        public List<Interceptor> interceptors() { return new ArrayList<>(); }
        public LogHandler logHandler() { return null; }
        public String getZxUdid() { return "test"; }
        public String androidId() { return "test"; }
        public int versionCode() { return 1; }
        public String versionName() { return "1.0"; }
    }
}
