package com.lanrera.zxbook.common.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;
import com.lanrera.zxbook.common.router.booklist.PartnerWebsiteUriHandler;
import com.lanrera.zxbook.hybrid.partner.PartnerWebsiteActivity;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ActivityManager2;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links: before the main screen they go through the launch screen; then each path opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void urisOpenTheScreensTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        ActivityManager2.getInstance().init(app, SplashActivity.class);
        // The suite shares one process: forget the main screens earlier tests left created.
        Field created = ActivityManager2.class.getDeclaredField("createdActivities");
        created.setAccessible(true);
        ((List<?>) created.get(ActivityManager2.getInstance())).clear();
        // Every caller hands the router an activity.
        Activity context = Robolectric.buildActivity(Activity.class).get();

        // No main screen yet: the launch screen (consent) gets the uri to hand on.
        assertTrue(Router.handleUri(context, Uri.parse("lanrera://com.alvonix.weather/bookshelf")));
        Intent launch = shadowOf(context).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("/bookshelf", ((Uri) launch.getParcelableExtra("URI")).getPath());

        ActivityManager2.getInstance().onActivityCreated(Robolectric.buildActivity(MainActivity.class).get(), null);

        assertTrue(Router.handleUri(context, Uri.parse("lanrera://com.alvonix.weather/bookshelf")));
        Intent shelf = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shelf.getComponent().getClassName());
        assertEquals(BookShelfFragment.class.getName(), shelf.getStringExtra("tab"));

        assertTrue(Router.handleUri(context, Uri.parse("https://res.reader.example/page.html")));
        assertEquals(WebViewActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        // A path no handler knows goes out as a plain view intent, which the manifest's router filter does not take
        // (it would come back to the router for ever): nothing opens it, and the router answers false.
        assertEquals(RouterActivity.class.getName(), app.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://com.alvonix.weather/bookshelf")), 0).activityInfo.name);
        shadowOf(app).checkActivities(true);
        assertFalse(Router.handleUri(context, Uri.parse("lanrera://com.alvonix.weather/nowhere")));
        assertNull(shadowOf(context).getNextStartedActivity());
        shadowOf(app).checkActivities(false);

        // Another app's uri, with the e-book app missing, sends the user to the app store for it.
        assertTrue(Router.handleUri(context, Uri.parse("lanrera://other.app/reader?bookId=1")));
        assertEquals("market://details?id=com.meizu.media.ebook", shadowOf(context).getNextStartedActivity().getData().toString());
    }

    /** The deep-link entry: the uri comes as data or, failing that, as the _URI_ extra; with neither nothing opens. */
    @Test
    public void routerActivityHandsItsUriOnAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.setApplication(app);
        Intent extra = new Intent(app, RouterActivity.class).putExtra("_URI_", "https://res.reader.example/page.html");
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, extra).setup().get();
        assertEquals(WebViewActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
        assertTrue(router.isFinishing());

        RouterActivity empty = Robolectric.buildActivity(RouterActivity.class, new Intent(app, RouterActivity.class)).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }

    /** A partner page link that asks for the user's token gets it only for a page on the app's own domain. */
    @Test
    public void partnerPageGetsTheTokenOnlyOnTheAppsDomain() throws Exception {
        TestBackend.start();
        UserTestSupport.freshGuest();
        String token = UserManager.getInstance().getAccessToken();
        Activity context = Robolectric.buildActivity(Activity.class).get();
        String link = "lanrera://com.alvonix.weather/partner_website?needToken=true&url=";

        new PartnerWebsiteUriHandler().open(context, Uri.parse(link + Uri.encode("https://res.reader.example/task.html")));
        Intent own = shadowOf(context).getNextStartedActivity();
        assertEquals(PartnerWebsiteActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(token, Uri.parse(own.getStringExtra("intent_url")).getQueryParameter("token"));

        new PartnerWebsiteUriHandler().open(context, Uri.parse(link + Uri.encode("https://other.example/task.html")));
        Intent other = shadowOf(context).getNextStartedActivity();
        assertEquals("", Uri.parse(other.getStringExtra("intent_url")).getQueryParameter("token"));
        assertFalse(other.getBooleanExtra("intent_partner_ready", true));
    }
}
