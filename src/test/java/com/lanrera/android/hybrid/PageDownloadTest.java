/*
 * Tests app downloads that a web page starts and checks that the page hears each status. The class
 * runs against a backend started once for all its tests. Two tests open the site activity and take
 * the AppInstallJsInterface from its WebView. They register a recording WebView with
 * AutoInstallManager, so every status URL the manager sends lands in calls. A third test drives
 * the app loading event through Hybrid.handleUrl, with the recording WebView as the page. Download
 * and install finish off the test's flow, so each test polls the main looper with short sleeps
 * until a final state shows up.
 */
package com.lanrera.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.WebSiteActivityForAndroid;
import com.lanrera.android.hybrid.support.browser.download.AutoInstallManager;
import com.lanrera.android.hybrid.support.browser.jsinterface.AppInstallJsInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** A download a page starts through the EventJavascriptInterface object, reported back to the page step by step. */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test of the class; the page and package requests rely on it for
        // answers.
        Backend.start();
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list. The
     * recording WebViews fill it and waitFor and the assertions read it.
     */
    private final List<String> calls = new ArrayList<>();

    private AppInstallJsInterface openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSiteActivityForAndroid.class);
        intent.putExtras(new BundleBuilder().setUrl("https://res.reader.example/cbook_h5/faq_v6.html").create());
        WebSiteActivityForAndroid activity = Robolectric.buildActivity(WebSiteActivityForAndroid.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The WebView inside the activity's content fragment is the one that carries the
        // JavaScript interface.
        WebView webView = fragment.getView().findViewById(R.id.web_container);
        // records every status call the manager sends to the pages it knows
        AutoInstallManager.getInstance(activity).registerWebView(new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                calls.add(url);
            }
        });
        // Calling this object's methods does what page script calling EventJavascriptInterface
        // would do.
        return (AppInstallJsInterface) shadowOf(webView).getJavascriptInterface("EventJavascriptInterface");
    }

    /**
     * Runs up to 200 rounds of 50 ms, about ten seconds. Each round idles the main looper, then
     * scans every recorded call for any of the given states. It returns the first match and
     * returns null on timeout, so the caller's assertEquals fails and shows null.
     */
    private String waitFor(String... finalStates) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : calls) {
                for (String state : finalStates) {
                    // Wrapping the state in quotes makes only the whole state name match, never a
                    // longer name that begins with it.
                    if (call.contains("\"" + state + "\"")) {
                        return state;
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pageDownloadsAppAndHearsEachStep() throws Exception {
        AppInstallJsInterface page = openPage();
        // Before any download the package must report 0.
        assertEquals(0, page.isAppInstalled("com.example.freeapp", 3));
        page.installAppByID(101, "com.example.freeapp");
        // the served package is no real APK, so the installer refuses it
        assertEquals("STATE_INSTALL_ERROR", waitFor("STATE_INSTALL_ERROR", "STATE_INSTALL_COMPLETE", "STATE_DOWNLOAD_ERROR"));
        // Joining the calls lets each failed assertion print the whole call log as its message.
        String all = String.join("\n", calls);
        assertTrue(all, all.contains("javascript:notifyAppStatus(\"com.example.freeapp\",\"正在下载\",true,\"STATE_PREPARING\",1)"));
        assertTrue(all, all.contains("\"STATE_DOWNLOADING\""));
        assertTrue(all, all.contains("\"下载完成\",true,\"STATE_DOWNLOAD_COMPLETE\""));
        assertTrue(all, all.contains("\"STATE_INSTALLING\""));
    }

    /** A package the page asks for through the app loading event: the page hears it downloaded, then the install. */
    @Test
    public void appLoadingEventReportsDownloadAndInstall() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                calls.add(url);
            }
        };
        activity.setContentView(webView);
        Hybrid hybrid = new Hybrid(activity, webView);
        hybrid.configWebView(0, false, false);
        String key = "lanrera://com.lanrera.zxbook.common.hybrid.event.AppLoadingEvent/";
        // Listening comes first, so the notifications for the following request reach the page.
        hybrid.handleUrl("lanrera", key + "listen");
        // The req_sn of 3 comes back as res_sn "3", alongside the value 1, in the answer checked
        // below.
        hybrid.handleUrl("lanrera", key + "loadInstallApp?req_sn=3&value="
                + android.net.Uri.encode("{\"packageName\":\"com.example.game\",\"versionCode\":1}"));
        // The quotes are escaped twice because the JSON sits inside a quoted JavaScript string
        // argument. Status 3 with progress 100 marks the downloaded package.
        String downloaded = "\\\"com.example.game\\\":{\\\"versionCode\\\":1,\\\"progress\\\":100,\\\"status\\\":3";
        String refused = "\\\"status\\\":-3";
        // Polls until the status -3 report arrives, for at most 200 rounds of 50 ms.
        for (int i = 0; i < 200 && !String.join("\n", calls).contains(refused); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String all = String.join("\n", calls);
        assertTrue(all, all.contains("AppLoadingEvent/loadInstallApp','{\\\"value\\\":1,\\\"res_sn\\\":\\\"3\\\"}')"));
        assertTrue(all, all.contains(downloaded));
        // the served package is no real APK, so the installer refuses it
        assertTrue(all, all.contains(refused));
    }

    @Test
    public void unknownAppReportsDownloadError() throws Exception {
        AppInstallJsInterface page = openPage();
        // The ID 999 gets no package, so the flow ends in a download error rather than an install
        // error.
        page.installAppByID(999, "com.example.unknown");
        assertEquals("STATE_DOWNLOAD_ERROR", waitFor("STATE_INSTALL_ERROR", "STATE_INSTALL_COMPLETE", "STATE_DOWNLOAD_ERROR"));
    }
}
