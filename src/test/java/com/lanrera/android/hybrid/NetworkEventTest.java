/*
 * Drives the Hybrid bridge through a listen URL for the network event and checks the javascript:
 * URL it loads into the WebView. The shadow ConnectivityManager sets the connectivity: first
 * Wi-Fi, then no active network followed by a connectivity broadcast. After each change the main
 * looper is idled so that posted work runs before the last loaded URL is read.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A page listening to the network event hears the state at once and again when the network changes. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEventTest {

    @Test
    public void pageHearsNetworkChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Hybrid hybrid = new Hybrid(activity, webView);
        hybrid.configWebView(0, false, false);
        // The same key appears in the request URL and as the first argument of the notifyWeb call
        // the page receives.
        String key = "com.lanrera.zxbook.common.hybrid.event.NetworkEvent";

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Listening reports the current state at once, so Wi-Fi has to be set before this call.
        // The expected answer is networkType 1 with networkName wifi.
        hybrid.handleUrl("lanrera", "lanrera://" + key + "/listen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + key + "','{\\\"value\\\":{\\\"networkType\\\":1,"
                + "\\\"networkName\\\":\\\"wifi\\\"}}')", shadowOf(webView).getLastLoadedUrl());

        // With no active network the expected report is networkType 0 and "none". The broadcast is
        // what makes the event read the state again.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + key + "','{\\\"value\\\":{\\\"networkType\\\":0,"
                + "\\\"networkName\\\":\\\"none\\\"}}')", shadowOf(webView).getLastLoadedUrl());
    }
}
