/*
 * Drives ReaderAdHelper directly, without a reader, through thirty page turns of a made-up online
 * book. It records the pages on which an in-page ad view lands in its container, and the first
 * page on which the popup dialog fragment appears. Book2, Chapter, ReaderPageView and
 * ReaderController are dynamic proxies that answer by method name from the page field, so
 * advancing page is all that moves the book. The expected pages follow the strategy the ad test
 * environment serves.
 */
package com.lanrera.zxbook.reader.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.lanrera.android.ad.base.AdTestEnv;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.view.addialog.AdReaderPopDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The reader's ads as BaseReader drives them (page drawn -> prepareAd, canShowAd, page shown -> onPageChanged, page
 * left -> onPageFinished), following the online-book strategy of the stand-in server: an in-page ad every fifth page
 * and at chapter starts until the information-flow quota (5) is used, then the popup splash every third chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdsTest {
    /**
     * The current page number, read by the proxies' answers on every call; the loop below sets it
     * from 1 to 30.
     */
    private int page;

    @Test
    public void pagesShowInPageAdsThenThePopupFollowingTheStrategy() throws Exception {
        AdTestEnv.start();
        AdRuleConfigManager.getInstance().forceUpdateConfig();
        // no strategy cached yet (this JVM's preferences outlive a test): the reader fetches today's
        SharedPrefsUtil.remove2("key_ad_strategy");
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        // an online book of three-page chapters, read page by page
        Chapter chapter = proxy(Chapter.class, name -> {
            switch (name) {
                case "getIndex": return page / 3;
                case "isOnFirstPage": return page % 3 == 0;
                case "findPageIndex": return page % 3;
                case "getPages": return Collections.nCopies(3, null);
                default: return null;
            }
        });
        // getPageIndex always answers 1 and currentChapter the proxy above; other methods get null
        // or a zero default.
        Book2 book = proxy(Book2.class, name -> "getPageIndex".equals(name) ? 1 : "currentChapter".equals(name) ? chapter : null);
        ReaderPageView pageView = proxy(ReaderPageView.class, name -> "getCurrentPageIndex".equals(name) ? page : null);
        ReaderAdHelper ads = new ReaderAdHelper(activity, proxy(ReaderController.class, name -> null));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The in-page ad is attached to container, whose child count then tells whether a page
        // showed an ad.
        ads.attachInfoFlowAd(container);
        // the bottom banner beside it, as the reader's layout holds it
        FrameLayout banner = new FrameLayout(activity);
        activity.addContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        ads.attachFeedAd(banner);
        // About 1 s of wall time with the looper idled, so the strategy fetch and the ad loads
        // that attaching started finish before the first page.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Integer> inPage = new ArrayList<>();
        int popup = 0;
        for (page = 1; page <= 30; page++) {
            // Same order as the reader's: prepare for the drawn page, ask whether it may show,
            // then show the ad and leave the page.
            ads.prepareAd(book, pageView);
            if (ads.canShowAd(book, pageView)) {
                ads.onPageChanged(page, false);
                if (container.getChildCount() == 1) {
                    inPage.add(page);
                }
                ads.onPageFinished();
            }
            // A second of virtual time per page lets posted ad work and the popup's fragment
            // transaction run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // popup == 0 keeps only the first page on which the tagged dialog is found.
            if (popup == 0 && activity.getSupportFragmentManager().findFragmentByTag("ReaderSplashAdRes") instanceof AdReaderPopDialog) {
                popup = page;
            }
        }
        assertEquals("[5, 6, 9, 10, 12, 15, 18, 20, 21]", inPage.toString());
        assertEquals(27, popup);
        ads.destroy();
    }

    private interface Answer {
        Object answer(String method);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, method, args) -> {
            // The answer is looked up by method name alone, so overloads share one answer.
            Object value = answer.answer(method.getName());
            Class<?> r = method.getReturnType();
            // Null passes through for object and void returns. A primitive return with no answer
            // gets false or a zero of its type, because a proxy returning null there would throw.
            if (value != null || !r.isPrimitive() || r == void.class) {
                return value;
            }
            return r == boolean.class ? (Object) false : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f
                    : r == double.class ? (Object) 0d : (Object) 0;
        });
    }
}
