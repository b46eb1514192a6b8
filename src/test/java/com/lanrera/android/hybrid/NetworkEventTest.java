/*
 * Attaches a Hybrid to a plain activity's WebView and checks the network event. A listen request
 * through handleUrl gets the current state pushed to the page at once, and again on each
 * connectivity broadcast. Destroying the Hybrid removes it from the shared NetworkMonitor. Events
 * arrive as notifyWeb script URLs, with no request number to echo.
 */
package com.lanrera.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrera.android.hybrid.event.NetworkEvent;
import com.lanrera.android.hybrid.utils.NetworkMonitor;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A page listening to the network event hears the state at once and again when the network changes,
 * and stops listening when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventTest {
    private Activity activity;
    private WebView webView;
    private Hybrid hybrid;

    @Before
    public void freshMonitorAndPage() {
        // The monitor lives for the process; each case starts a new one on its own application.
        ReflectionHelpers.setStaticField(NetworkMonitor.class, "instance", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        // Each case reuses this activity, WebView and Hybrid, configured once before any request.
        hybrid = new Hybrid(activity, webView);
        hybrid.configWebView(0, false, false);
    }

    @Test
    public void pageHearsNetworkChanges() {
        String key = "com.lanrera.zxbook.common.hybrid.event.NetworkEvent";

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager reports a connected Wi-Fi network, which the event
        // reports as networkType 1 with the name "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // listen answers at once with the current state, but only after the main looper is idled.
        hybrid.handleUrl("lanrera", "lanrera://" + key + "/listen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + key + "','{\\\"value\\\":{\\\"networkType\\\":1,"
                + "\\\"networkName\\\":\\\"wifi\\\"}}')", shadowOf(webView).getLastLoadedUrl());

        // With no active network, a CONNECTIVITY_ACTION broadcast makes the monitor push
        // networkType 0 and the name "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + key + "','{\\\"value\\\":{\\\"networkType\\\":0,"
                + "\\\"networkName\\\":\\\"none\\\"}}')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void closedPageLeavesTheNetworkMonitor() {
        hybrid.handleUrl("lanrera", "lanrera://com.lanrera.zxbook.common.hybrid.event.NetworkEvent/listen");

        hybrid.onDestroy();
        // The listener list is private, so reflection reads it. After onDestroy it must be empty,
        // since the one listen added the only entry.
        List<?> listeners = ReflectionHelpers.getField(NetworkMonitor.getInstance(activity), "listeners");
        assertEquals(0, listeners.size());
    }
}
