/*
 * Drives the reader's hybrid web screens under Robolectric. A website deep link goes to
 * WebsiteUriHandler, and the activity it starts is rebuilt from the recorded intent and set up.
 * Page calls are then fed straight into the WebView's client as scheme URLs. Handlers answer by
 * loading a javascript: URL, so each reply is read back as the WebView's last loaded URL. Each
 * test must open exactly one screen through openWebsite, because the shared field it sets is what
 * the @After hook tears down.
 */
package com.lanrera.zxbook.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.FullWebViewActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.booklist.WebsiteUriHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The reader's web screens a /website link opens, and the reader's handlers their pages reach. */
@RunWith(RobolectricTestRunner.class)
public class ReaderWebPagesTest {
    /**
     * Every test opens this page. The screens load it with a scheme query appended, so the
     * assertions compare against PAGE plus that suffix.
     */
    private static final String PAGE = "https://res.reader.example/cbook_h5/faq_v6.html";

    /**
     * Set only by openWebsite, so every test opens its screen there before closeScreen runs.
     */
    private ActivityController<? extends Activity> screen;

    /** The web screen's page calls go to its title bar while it lives (a static provider): it ends with the test. */
    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    private Activity openWebsite(String query) {
        // A plain activity to launch from; Robolectric records its startActivity instead of
        // performing it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The page address is encoded so its own ':' and '/' stay inside the one url parameter,
        // and query then appends further parameters such as &title=FAQ.
        new WebsiteUriHandler().open(from, Uri.parse("lanrera://com.alvonix.weather/website?url="
                + Uri.encode(PAGE) + query));
        // The handler picks the screen class from the query, so the test builds whatever class the
        // recorded intent names, with that intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            return screen.get();
        } catch (ClassNotFoundException e) {
            // A started component that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** The page's call, and what the page was told (some handlers answer from a worker thread). */
    private static String call(WebView webView, String url) throws InterruptedException {
        // Remembered so the wait below can tell when a reply has been loaded.
        String before = shadowOf(webView).getLastLoadedUrl();
        // Acts as if the page navigated to the URL; the handlers the screen registered intercept
        // the lanrera scheme.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // Runs the main-thread work the handler posted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only calls carrying req_sn expect a reply. For those, this polls up to 100 times at 20
        // ms (about two seconds) until the last URL changes, draining the main looper each round
        // so replies posted from worker threads get loaded.
        for (int i = 0; i < 100 && url.contains("req_sn=") && before.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a reply this is still the earlier URL, which the callers' assertions then
        // reject.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void websiteLinkOpensPageWhoseCallsReachTheTitleBar() throws InterruptedException {
        // The title parameter sets the title bar, setActionBarTitle then replaces it, and
        // shareInfo adds a view to the right slot.
        Activity activity = openWebsite("&title=FAQ");
        assertTrue(activity instanceof WebViewActivity);
        WebView webView = activity.findViewById(R.id.web_container);
        // The page has no query of its own, so the appended ____scheme____ parameter starts with
        // '?'.
        assertEquals(PAGE + "?____scheme____=lanrera", shadowOf(webView).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.tv_common_title);
        assertEquals("FAQ", title.getText().toString());

        // No req_sn, so call returns right after idling, and the effect is checked on the view.
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.ActionBarUrlHandler/setActionBarTitle?value="
                + Uri.encode("{\"title\":\"Help\"}"));
        assertEquals("Help", title.getText().toString());
        ViewGroup right = activity.findViewById(R.id.fl_right_view);
        // Empty before sharing, so the single child afterwards is the one shareInfo added.
        assertEquals(0, right.getChildCount());
        // The shareInfo value is itself a JSON string inside the JSON, hence the doubly escaped
        // quotes.
        call(webView, "lanrera://com.lanrera.zxbook.hybrid.handler.ShareUrlHandler/shareInfo?value="
                + Uri.encode("{\"shareInfo\":\"{\\\"title\\\":\\\"Book\\\"}\"}"));
        assertEquals(1, right.getChildCount());

        // a web link the page opens goes through the app's Router, into another web screen
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.IntentHandler/startActivity?value="
                + Uri.encode("{\"intentUri\":\"https://res.reader.example/cbook_h5/faq.html\"}"));
        // The start is only recorded, so the next intent is read from the activity's shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Checked with startsWith because the screen appends its own query after '?'.
        assertTrue(next.getStringExtra("intent_url").startsWith("https://res.reader.example/cbook_h5/faq.html?"));
    }

    @Test
    public void fullScreenLinkOpensPageThePageCloses() throws InterruptedException {
        // full_webview=true makes the link open FullWebViewActivity instead of WebViewActivity.
        Activity activity = openWebsite("&full_webview=true");
        assertTrue(activity instanceof FullWebViewActivity);
        WebView webView = activity.findViewById(R.id.web_container);
        assertEquals(PAGE + "?____scheme____=lanrera", shadowOf(webView).getLastLoadedUrl());
        // The MBack event's back call is what finishes the full screen here.
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.event.MBack/back?value=" + Uri.encode("{\"value\":3}"));
        assertTrue(activity.isFinishing());
    }

    /** Each handler the reader registers answers the page through the callback it gave. */
    @Test
    public void readerHandlersAnswerThePage() throws InterruptedException {
        WebView webView = openWebsite("").findViewById(R.id.web_container);
        String common = "com.lanrera.zxbook.common.hybrid.handler.";
        String own = "com.lanrera.zxbook.hybrid.handler.";
        // Each row holds a handler path, its JSON value (empty for none), and a regex for the
        // value the reply must carry.
        String[][] calls = {
                {common + "AccountUrlHandler/isLogin", "", "[01]"}, // the app's start may have signed a guest in
                {common + "BookShelfHandler/addBooks", "{\"books\":\"[]\"}", "1"},
                {common + "ReaderHandler/getTotalReadTime", "", "\\d+"}, // earlier tests of this JVM may have read
                {common + "RewardVideoConfigHandler/isSupportWelfareCoin", "", "1"},
                {common + "AppInfoUrlHandler/getPackageName", "", "\\\\\"com\\.alvonix\\.weather\\\\\""},
                {own + "RedPointUrlHandler/get", "{\"key\":\"none\",\"defValue\":true}", "1"},
                {own + "RechargeHandler/pay", "{\"payType\":\"alipay\",\"queryContent\":\"q\"}", "0"},
        };
        // The row index doubles as req_sn, and the reply must echo it back as res_sn.
        for (int i = 0; i < calls.length; i++) {
            // A value parameter is added only for handlers that take one.
            String answer = call(webView, "lanrera://" + calls[i][0] + "?req_sn=" + i
                    + (calls[i][1].isEmpty() ? "" : "&value=" + Uri.encode(calls[i][1])));
            // Only the value part is a regex; the fixed text around it is quoted so its
            // parentheses, quotes and backslashes match literally. For row 1 the reply must carry
            // value 1 and res_sn "1".
            String expected = java.util.regex.Pattern.quote("javascript:FlymeJS.invokeWeb('" + calls[i][0]
                    + "','{\\\"value\\\":") + calls[i][2] + java.util.regex.Pattern.quote(",\\\"res_sn\\\":\\\"" + i + "\\\"}')");
            // The reply is passed as the message, so a mismatch shows what actually came back.
            assertTrue(answer, answer.matches(expected));
        }
        // Header info is a larger object, so only its package name field and the echoed res_sn 9
        // are checked.
        String header = call(webView, "lanrera://" + common + "CommonHeaderInfoHandler/getHeaderInfo?req_sn=9");
        assertTrue(header, header.contains("\\\"package_name\\\":\\\"com.alvonix.weather\\\"") && header.contains("\\\"res_sn\\\":\\\"9\\\""));
    }
}
