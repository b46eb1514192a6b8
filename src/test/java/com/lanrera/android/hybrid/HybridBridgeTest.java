package com.lanrera.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.WebSiteActivityForAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A page opened through the hybrid layer, and its calls through the lanrera:// bridge. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    /**
     * Builds the screen from an intent whose extras come from BundleBuilder, runs it through
     * create, start and resume, and takes the WebView out of the fragment placed in the content
     * view. A missing fragment fails the case here, not with a null pointer later.
     */
    private static WebView open(String url) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebSiteActivityForAndroid.class);
        intent.putExtras(new BundleBuilder().setUrl(url).setTitle("Help").setSetActionBar(true).create());
        ActivityController<WebSiteActivityForAndroid> controller =
                Robolectric.buildActivity(WebSiteActivityForAndroid.class, intent).setup();
        WebSiteActivityForAndroid activity = controller.get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        // The generic findViewById casts the result to WebView, so web_container must be the id of
        // the WebView itself. R resolves to this package's resources.
        return fragment.getView().findViewById(R.id.web_container);
    }

    @Test
    public void pageOpensWithTitleAndSchemeFlag() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The page URL as loaded carries one extra query parameter naming the bridge's scheme,
        // appended after the original address. The title given to BundleBuilder becomes the action
        // bar's title.
        assertEquals("https://res.reader.example/cbook_h5/faq_v6.html?____scheme____=lanrera", loaded);
        WebSiteActivityForAndroid activity = (WebSiteActivityForAndroid) webView.getContext();
        assertEquals("Help", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void pageCallReachesHandlerAndAnswersThroughCallback() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        // A true result means the client consumed the bridge URL instead of navigating. The
        // handler's class and method form the host and path, value carries URL-encoded JSON, and
        // req_sn=7 numbers the request.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "lanrera://com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/isPackageInstalled"
                        + "?req_sn=7&value=" + android.net.Uri.encode("{\"packageName\":\"com.alvonix.weather\"}"));
        assertTrue(handled);
        // The answer is posted to the main looper rather than loaded inline, so it only shows
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The reply names the same handler and method and carries JSON with value 1 and res_sn
        // "7", its quotes escaped inside a single-quoted script string. Each Java \\\" becomes a
        // backslash and a quote.
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/isPackageInstalled',"
                + "'{\\\"value\\\":1,\\\"res_sn\\\":\\\"7\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /** The page sets the screen's title and opens another screen through its handlers. */
    @Test
    public void pageSetsTitleAndOpensScreen() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        WebSiteActivityForAndroid activity = (WebSiteActivityForAndroid) webView.getContext();
        // The title call has no req_sn, so its effect is checked on the action bar rather than
        // through an answer.
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.ActionBarUrlHandler/setActionBarTitle?value="
                + android.net.Uri.encode("{\"title\":\"FAQ\"}"));
        assertEquals("FAQ", activity.getSupportActionBar().getTitle());
        String screen = "intent:#Intent;component=com.alvonix.weather/com.lanrera.android.hybrid.HybridProxyActivity;end";
        // The intent URI names a component explicitly. Through this handler the app starts exactly
        // that activity and answers value 1 for request 5.
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.IntentHandler/startActivity?req_sn=5&value="
                + android.net.Uri.encode("{\"intentUri\":\"" + screen + "\"}"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HybridProxyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.IntentHandler/startActivity',"
                + "'{\\\"value\\\":1,\\\"res_sn\\\":\\\"5\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /** A link the page follows to an intent: URL starts it as a browser does: browsable, not by a component it names. */
    @Test
    public void pageLinkToIntentUrlStartsNoNamedComponent() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        // The same intent URI, followed as a plain link rather than sent through IntentHandler, is
        // started with its component dropped and the browsable category added.
        call(webView, "intent:#Intent;component=com.alvonix.weather/com.lanrera.android.hybrid.HybridProxyActivity;end");
        Intent next = shadowOf((WebSiteActivityForAndroid) webView.getContext()).getNextStartedActivity();
        assertEquals(null, next.getComponent());
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /** The page hides the status bar, then shows it again. */
    @Test
    public void pageHidesThenShowsStatusBar() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        android.view.Window window = ((WebSiteActivityForAndroid) webView.getContext()).getWindow();
        String handler = "lanrera://com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler/showStatusBar?value=";
        // on=false sets FLAG_FULLSCREEN in the window's attributes and on=true clears it again, so
        // the bit is checked both ways.
        call(webView, handler + android.net.Uri.encode("{\"on\":false}"));
        assertTrue((window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call(webView, handler + android.net.Uri.encode("{\"on\":true}"));
        assertEquals(0, window.getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** A broadcast whose intent URI does not parse (a count that is not a number) is answered as not sent. */
    @Test
    public void broadcastThatCannotParseAnswersNotSent() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        // In intent URI syntax the i. prefix declares an int extra, so "ten" makes the URI fail to
        // parse. The handler still answers, with value 0 for request 8.
        String broadcast = "intent:#Intent;action=com.alvonix.weather.REFRESH;i.count=ten;end";
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.IntentHandler/sendBroadcast?req_sn=8&value="
                + android.net.Uri.encode("{\"intentUri\":\"" + broadcast + "\"}"));
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.IntentHandler/sendBroadcast',"
                + "'{\\\"value\\\":0,\\\"res_sn\\\":\\\"8\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /** A screen behind a version gate the app fails: the page's message shows, and its OK opens the fallback page. */
    @Test
    public void gatedScreenShowsMessageThenFallbackPage() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        // The bean gates the screen on a package that is not installed, at a minimum version. Its
        // error fields give the dialog's message and the page to open when the gate fails. Gson
        // wraps the bean as a string under intentUriJson, so the handler receives JSON inside
        // JSON.
        String bean = "{\"url\":\"intent:#Intent;component=com.alvonix.weather/com.lanrera.android.hybrid.HybridProxyActivity;end\","
                + "\"limitPackageName\":\"no.such.app\",\"limitPackageVersion\":5,\"errorMessage\":\"Update\","
                + "\"errorUrl\":\"https://res.reader.example/cbook_h5/faq.html\",\"errorType\":7}";
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.IntentHandler/handleIntentUriJson?value="
                + android.net.Uri.encode(new com.google.gson.Gson().toJson(java.util.Collections.singletonMap("intentUriJson", bean))));
        // Failing the gate starts nothing; the dialog shows instead.
        assertEquals(null, shadowOf((WebSiteActivityForAndroid) webView.getContext()).getNextStartedActivity());
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Clicking OK posts the fallback load, hence the idle before the URL is read.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://res.reader.example/cbook_h5/faq.html", shadowOf(webView).getLastLoadedUrl());
    }

    /** Calls the page may not make, or makes with a bad argument, get no answer. */
    @Test
    public void unknownUnannotatedOrBadCallsGetNoAnswer() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        // The page URL is kept so that "no answer" can be checked as the last loaded URL staying
        // unchanged.
        String page = shadowOf(webView).getLastLoadedUrl();
        String handler = "lanrera://com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/";
        // Three requests that get nothing back: a method the handler lacks; onStart, which the
        // page may not call; and getPackageVersionCode given an object where a package name string
        // belongs.
        call(webView, handler + "noSuchMethod?req_sn=1");
        call(webView, handler + "onStart?req_sn=2");
        call(webView, handler + "getPackageVersionCode?req_sn=3&value="
                + android.net.Uri.encode("{\"packageName\":{\"a\":1}}"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        // The same method with a well-formed but unknown package name does answer, with value -1,
        // so silence above is not just a missing package.
        call(webView, handler + "getPackageVersionCode?req_sn=4&value="
                + android.net.Uri.encode("{\"packageName\":\"no.such.app\"}"));
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/getPackageVersionCode',"
                + "'{\\\"value\\\":-1,\\\"res_sn\\\":\\\"4\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /** The reader's loading view while the page loads, its failure view when it failed. */
    @Test
    public void loadingAndErrorViews() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        String url = "https://res.reader.example/cbook_h5/faq_v6.html";
        // Page events are fed by hand. onPageStarted puts the loading text into the state view
        // that sits inside the WebView's hierarchy.
        client.onPageStarted(webView, url, null);
        android.widget.TextView text = webView.findViewById(com.lanrera.zxbook.R.id.tv_state);
        assertEquals(webView.getContext().getString(R.string.zx_loading_to_load), text.getText().toString());
        // An error reported before onPageFinished makes the finish show the network failure text
        // and leave the state layout visible.
        client.onReceivedError(webView, -2, "unreachable", url);
        client.onPageFinished(webView, url);
        assertEquals(webView.getContext().getString(R.string.zx_network_exception), text.getText().toString());
        assertEquals(android.view.View.VISIBLE, webView.findViewById(com.lanrera.zxbook.R.id.ll_state).getVisibility());
    }

    /** A page that times out after an earlier page loaded shows the failure view. */
    @Test
    public void laterPageThatTimesOutShowsFailureView() {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        String first = "https://res.reader.example/cbook_h5/faq_v6.html";
        String second = "https://res.reader.example/cbook_h5/faq.html";
        // The first page finishes cleanly, so any failure view afterwards comes from the second
        // page alone.
        client.onPageStarted(webView, first, null);
        client.onPageFinished(webView, first);
        client.onPageStarted(webView, second, null);
        // Advancing the main looper's clock by the client's own timeOut lets its delayed timeout
        // run while the second page is still loading. The finish that follows then keeps the
        // failure view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(HybridWebViewClient.timeOut));
        client.onPageFinished(webView, second);
        android.widget.TextView text = webView.findViewById(com.lanrera.zxbook.R.id.tv_state);
        assertNotNull(text);
        assertEquals(webView.getContext().getString(R.string.zx_network_exception), text.getText().toString());
    }

    /** A file the page passes as a data URL, which is not plain base64, still gets an answer. */
    @Test
    public void fileSaveThatCannotDecodeStillAnswers() throws InterruptedException {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        String page = shadowOf(webView).getLastLoadedUrl();
        // The string carries a data URL prefix in front of the base64 payload. The check is only
        // that an answer still arrives, not that a file was written.
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.SystemToolUrlHandler/base64ToFile?req_sn=6&value="
                + android.net.Uri.encode("{\"base64Str\":\"data:image/png;base64,iVBORw0KGgo=\",\"flag\":0,\"fileName\":\"cover.png\"}"));
        // The work finishes off the main thread, so the case polls until the last loaded URL moves
        // off the page.
        com.lanrera.zxbook.user.UserTestSupport.idleUntil(() -> !page.equals(shadowOf(webView).getLastLoadedUrl()));
        // This answer holds only res_sn, with no value field.
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.SystemToolUrlHandler/base64ToFile',"
                + "'{\\\"res_sn\\\":\\\"6\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /** A batch answers once, keyed by the page's keys, with only the annotated methods that return a value. */
    @Test
    public void mergedRequestAnswersEachItemOnce() throws InterruptedException {
        WebView webView = open("https://res.reader.example/cbook_h5/faq_v6.html");
        String page = shadowOf(webView).getLastLoadedUrl();
        // Four batch items: getPackageName, getPackageVersionCode with an unknown package,
        // mergeRequest itself and getHandlerKey. Only the first two come back, under their keys
        // "name" and "code".
        String items = "[{\"key\":\"name\",\"methodName\":\"getPackageName\"},"
                + "{\"key\":\"code\",\"methodName\":\"getPackageVersionCode\",\"param\":\"no.such.app\"},"
                + "{\"key\":\"self\",\"methodName\":\"mergeRequest\"},"
                + "{\"key\":\"plain\",\"methodName\":\"getHandlerKey\"}]";
        call(webView, "lanrera://com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/mergeRequest?req_sn=9&value="
                + android.net.Uri.encode("{\"requestInfo\":" + items + "}"));
        // Waits up to 100 rounds of 20 ms, about two seconds, for the batch's background work to
        // post its answer. Each round idles the main looper so a posted load can run.
        for (int i = 0; i < 100 && page.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both values arrive as strings, so the version code -1 appears as "-1" next to the
        // package name.
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/mergeRequest',"
                + "'{\\\"value\\\":{\\\"code\\\":\\\"-1\\\",\\\"name\\\":\\\"com.alvonix.weather\\\"},"
                + "\\\"res_sn\\\":\\\"9\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Sends one URL through the web client as if the page had navigated to it, then drains the
     * main looper so any posted answer or UI change has landed. Whether the client handled the URL
     * is not checked here.
     */
    private static void call(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
