/*
 * Tests the ads ReaderAdHelper runs around an open book, signed in as a guest through
 * UserTestSupport.GuestTest. It covers the bottom banner in a real reader, the menu's free-ad
 * reward video on a local TXT, and the chapter-end reward video on a helper built over proxies.
 * Reward videos start as intents: watchVideo() picks the RewardVideoActivity intent from those
 * started and runs it until it finishes. The award is then checked through a toast and the reader
 * or purchase state. waitFor() polls a condition while idling the main looper.
 */
package com.lanrera.zxbook.reader.ad;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.utils.ScreenUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.paint.ReaderPageView;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The reader's own ads around an open book: the bottom banner; the reward videos (the menu's free-ad video takes the
 * ads off a local book for the minutes the server adds; the chapter-end entrance's video pays the chapter-end
 * credits), their awards reaching the reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOpenBookAdsTest extends UserTestSupport.GuestTest {
    @After
    public void closeReaders() {
        // The class extends GuestTest rather than ReaderTestBase, so it closes the open readers
        // itself.
        ReaderActivityTest.closeOpenReaders();
    }


    @Test
    public void bottomBannerShowsUnderTheOpenBook() throws Exception {
        // signed out: no ad-free time the guest may have earned here (signed in again for the later tests)
        UserManager.getInstance().logout();
        try {
            ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("path", localTxt().getPath()));
            ViewGroup banner = controller.get().findViewById(R.id.fl_bottom_ad);
            // The banner fills asynchronously; its height must then be 54 dp, which is 162 px at
            // xxhdpi.
            waitFor(() -> banner.getChildCount() == 1);
            assertEquals(ScreenUtils.dp2px(app(), 54), banner.getLayoutParams().height);
            controller.pause().stop().destroy();
        } finally {
            // Restored in finally, so the later tests run signed in even if this one fails.
            UserTestSupport.freshGuest();
        }
    }

    @Test
    public void freeFeedVideoTakesTheAdsOffTheLocalBook() throws Exception {
        // a host built with its AD flag on (this one's is off) offers the free-ad video in the reader's menu; the
        // reader opened signed out offers it, and the user signs in while reading
        BuildFlags.adsDisabled = false;
        try {
            UserManager.getInstance().logout();
            ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("path", localTxt().getPath()));
            // The guest is set up only after open(), so the reader was built signed out.
            UserTestSupport.freshGuest();
            BaseReader reader = reader(controller);
            ReaderAdHelper ads = ads(reader);
            assertFalse(ads.isFreeFeedActive(reader.getBook()));
            // A tap at x 540, the middle of the 1080 px screen, brings up the menu that holds the
            // free-ad button.
            tap(controller, 540);
            View freeAd = controller.get().findViewById(R.id.iv_free_ad);
            assertEquals(View.VISIBLE, freeAd.getVisibility());
            freeAd.performClick();
            watchVideo();
            // The award's toast is awaited before the free-feed state is read, so the check runs
            // after the award has been applied.
            waitFor(() -> "已免30分钟广告".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(ads.isFreeFeedActive(reader.getBook()));
            controller.pause().stop().destroy();
        } finally {
            // Puts the flag back to the build's AD setting whatever the test did.
            BuildFlags.adsDisabled = !com.alvonix.weather.BuildConfig.AD;
        }
    }

    @Test
    public void chapterEndVideoPaysTheCreditsToTheReader() throws Exception {
        long uid = UserManager.getInstance().getUserId();
        // The balance before the award, for the check of exactly 20 more at the end.
        int before = PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount;
        // the app's start fetched the chapter-end settings and ad rules; the guest's info marks the users it is for
        waitFor(() -> ChapterEndRewardVideoConfig.VALID.getBooleanValue()
                && AdRuleConfigManager.getInstance().getAdConfig(PositionCode.chapter_end) != null
                && UserManager.getInstance().getCachedUserInfo(uid).userLabel == 1);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        FragmentActivity activity = controller.setup().get();
        // getProgress answers the user id; every other ReaderController call returns null or zero.
        ReaderAdHelper ads = new ReaderAdHelper(activity, proxy(ReaderController.class, (name, args) -> "getProgress".equals(name) ? uid : null));
        FrameLayout banner = new FrameLayout(activity);
        activity.setContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        ads.attachFeedAd(banner);
        // an online book's chapters 1 and 5, each read to its last page
        Book2 book = proxy(Book2.class, (name, args) -> "getPageIndex".equals(name) ? 1
                : "indexOfChapter".equals(name) ? (int) (long) (Long) args[0]
                : "getChapter".equals(name) ? proxy(Chapter.class, (n, a) -> "getStartPosition".equals(n) ? new ReadPosition() : null)
                : null);
        ads.onPageExposed(book, lastPage(1));
        // Chapter 1 gets no entrance and chapter 5 does, both with the same last-page setup.
        assertFalse(ads.shouldShowChapterEndReward(book, lastPage(1)));
        ReaderPageView page = lastPage(5);
        ads.onPageExposed(book, page);
        assertTrue(ads.shouldShowChapterEndReward(book, page));

        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        ads.drawAdOnCanvas(bitmap);
        // The ads are drawn onto a 1080x1920 bitmap before the click, an UP at x 540 and 200 px
        // above the bottom of lastPage's 1920 px height; true means the helper took the click.
        assertTrue(ads.handleAdClick(book, page, MotionEvent.ACTION_UP, 540, 1920 - 200));
        watchVideo();
        waitFor(() -> "获得20书币，7天内有效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 20, PurchaseManager.getInstance().getCachedCoins(uid).totalAmount);
        // the chapter rewarded shows its entrance no more
        assertFalse(ads.shouldShowChapterEndReward(book, page));
        ads.destroy();
    }

    /** The reward video page the reader started, played to its end and closed. */
    private static void watchVideo() throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains started intents until one targets RewardVideoActivity, skipping the others;
            // started is a one-slot array so the lambda can set it.
            for (Intent next; started[0] == null && (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                started[0] = RewardVideoActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        // Robolectric only records a started activity, so the video activity is built from that
        // intent by hand; the test then waits for it to finish itself.
        ActivityController<RewardVideoActivity> video = Robolectric.buildActivity(RewardVideoActivity.class, started[0]).setup().visible();
        Activity page = video.get();
        waitFor(page::isFinishing);
        video.pause().stop().destroy();
    }

    /** Runs the main looper until done, for at most 60 s of wall time (the app's work runs on its own threads). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1500 rounds of a 40 ms sleep are 60 s of wall time, each also advancing the looper 100
        // ms; the final assert reports a timeout.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ReaderAdHelper ads(BaseReader reader) throws Exception {
        // BaseReader's private adManager field, read by reflection, holds the ReaderAdHelper the
        // reader uses.
        Field field = BaseReader.class.getDeclaredField("adManager");
        field.setAccessible(true);
        return (ReaderAdHelper) field.get(reader);
    }

    private static ReaderPageView lastPage(long chapter) {
        // paragraphIndex 3 in the given chapter, isScrolling true and a 1920 px view height are
        // all this page answers; other methods get null or zero.
        ReadPosition position = new ReadPosition();
        position.chapterId = chapter;
        position.paragraphIndex = 3;
        return proxy(ReaderPageView.class, (name, args) -> "isScrolling".equals(name) ? true
                : "getCurrentPosition".equals(name) ? position
                : "getViewHeight".equals(name) ? 1920
                : null);
    }

    private interface Answer {
        Object answer(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, method, args) -> {
            // equals is answered by identity, so a proxy equals only itself, before any answer is
            // consulted.
            if ("equals".equals(method.getName())) {
                return p == args[0];
            }
            Object value = answer.answer(method.getName(), args);
            Class<?> r = method.getReturnType();
            if (value != null || !r.isPrimitive()) {
                return value;
            }
            // void.class counts as primitive, so void methods reach this line and get null; other
            // primitives get false, 0L or an int 0.
            return r == boolean.class ? (Object) false : r == long.class ? (Object) 0L : r == void.class ? null : (Object) 0;
        });
    }
}
