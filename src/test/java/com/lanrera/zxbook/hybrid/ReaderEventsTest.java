package com.lanrera.zxbook.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.RedPointManager;
import com.lanrera.zxbook.hybrid.event.CallbackEvent;
import com.lanrera.zxbook.hybrid.event.HybridEventDispatcher;
import com.lanrera.zxbook.hybrid.event.PartnerWebsiteEvent;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler;
import com.lanrera.zxbook.hybrid.handler.ShareUrlHandler;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reader's handlers and events the page reaches, and what they tell it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEventsTest {

    @Test
    public void listeningPageHearsAppEventsUntilDestroyed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Hybrid hybrid = new Hybrid(activity, webView);
        hybrid.registerEvent(new CallbackEvent());
        hybrid.registerEvent(new PartnerWebsiteEvent());
        String callback = "com.lanrera.zxbook.hybrid.event.CallbackEvent";
        // The name the page uses for the partner event in its listen call; the notify url below
        // carries the same string back.
        String partner = "com.lanrera.zxbook.common.hybrid.event.PartnerWebsiteEvent";
        hybrid.handleUrl("lanrera", "lanrera://" + callback + "/listen");
        hybrid.handleUrl("lanrera", "lanrera://" + partner + "/listen");

        // The event's type, key and result arrive in the page as the value object of a notifyWeb
        // call addressed to the callback's name.
        HybridEventDispatcher.getInstance().onEvent(2, "book_1", true);
        // Runs the posted loadUrl so the reply becomes the WebView's last loaded url.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + callback + "','{\\\"value\\\":{\\\"type\\\":2,"
                + "\\\"key\\\":\\\"book_1\\\",\\\"result\\\":true}}')", shadowOf(webView).getLastLoadedUrl());

        PartnerWebsiteStateHelper.getInstance().notifyWebsiteFinish("https://partner.example/task", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.notifyWeb('" + partner + "','{\\\"value\\\":{\\\"url\\\":"
                + "\\\"https://partner.example/task\\\",\\\"success\\\":false}}')", shadowOf(webView).getLastLoadedUrl());

        hybrid.onDestroy();
        // Loading about:blank marks the point after onDestroy: if either event still reached the
        // page, its notify url would replace this as the last url.
        webView.loadUrl("about:blank");
        HybridEventDispatcher.getInstance().onEvent(3, "book_2", false);
        PartnerWebsiteStateHelper.getInstance().notifyWebsiteFinish("https://partner.example/other", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    /** The page's share call offers the share platforms; share data that does not parse offers nothing. */
    @Test
    public void pageShareOffersPlatforms() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Hybrid hybrid = new Hybrid(activity, webView);
        hybrid.registerUrlHandler(new ShareUrlHandler());
        String share = "lanrera://com.lanrera.zxbook.hybrid.handler.ShareUrlHandler/share?value=";
        // shareInfo is a string that must itself hold JSON; "not json" fails to parse, so no
        // dialog is shown.
        hybrid.handleUrl("lanrera", share + Uri.encode("{\"shareInfo\":\"not json\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Valid share data, a title and a mark encoded as a JSON string, brings up the
        // ShareDialog.
        hybrid.handleUrl("lanrera", share + Uri.encode("{\"shareInfo\":\"{\\\"title\\\":\\\"Book\\\",\\\"mark\\\":\\\"m1\\\"}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A red point the page sets is kept and read back; an unknown key gives the page's default. */
    @Test
    public void pageSetsAndReadsRedPoints() {
        AppUtils.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Hybrid hybrid = new Hybrid(activity, webView);
        hybrid.registerUrlHandler(new RedPointUrlHandler());
        String handler = "lanrera://com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler/";
        hybrid.handleUrl("lanrera", handler + "set?value=" + Uri.encode("{\"key\":\"welfare\",\"value\":true}"));
        // The req_sn of the get call comes back as res_sn, and the stored true is reported as 1.
        hybrid.handleUrl("lanrera", handler + "get?req_sn=1&value=" + Uri.encode("{\"key\":\"welfare\",\"defValue\":false}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler/get',"
                + "'{\\\"value\\\":1,\\\"res_sn\\\":\\\"1\\\"}')", shadowOf(webView).getLastLoadedUrl());
        // The value set by the page is stored in RedPointManager, not only echoed back to the
        // page.
        assertTrue(RedPointManager.getInstance().getRedPoint("welfare", false));
        // A key with no stored value gives the defValue sent with the request, so false is
        // reported as 0.
        hybrid.handleUrl("lanrera", handler + "get?req_sn=2&value=" + Uri.encode("{\"key\":\"shelf\",\"defValue\":false}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:FlymeJS.invokeWeb('com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler/get',"
                + "'{\\\"value\\\":0,\\\"res_sn\\\":\\\"2\\\"}')", shadowOf(webView).getLastLoadedUrl());
    }
}
