package com.lanrera.zxbook.book.detail;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.purchase.ReaderPurchaseTest.openAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.purchase.ReaderPurchaseTest;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import backend.UserService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Book states the book server sends with a book's detail: a buy-disabled book (凤栖梧桐) refuses a purchase; a free book
 * (老街茶馆) shows 免费 and reads whole; a task-limited-free book (剑影流光) reads whole once a reward video gives free
 * time; a subsidy book (北城以北) shows 补贴免费 to a subsidised reader and reads whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookStatesTest extends ReaderTestBase {
    @Test
    public void buyDisabledBookRefusesAPurchase() throws Exception {
        UserTestSupport.freshGuest();
        long uid = UserTestSupport.signIn("13600035501");
        UserService.setCredits(uid, 100);
        ActivityController<ReaderActivity> controller = openAt(11, 11003);
        UserTestSupport.idleUntil(() -> controller.get().findViewById(R.id.buy) != null);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy));
        UserTestSupport.idleUntil(() -> "因版权方要求，本书已下架，暂不提供后续阅读".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        // the server refuses it too: the whole book, at its price, with coins enough
        assertFalse(PurchaseManager.buyBook(11, 10, false).success);
        assertTrue(PurchaseManager.getInstance().needBuyChapter(uid, 11, 11003));
        assertEquals(100, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
        controller.pause().stop().destroy();
    }

    @Test
    public void freeBookReadsWhole() throws Exception {
        UserTestSupport.freshGuest();
        UserTestSupport.signIn("13600035502");
        BookDetailActivity detail = detail(14);
        assertEquals("免费", ((TextView) detail.findViewById(R.id.tv_discount_price)).getText().toString());
        assertEquals("20书币", ((TextView) detail.findViewById(R.id.tv_origin_price)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.download_container).getVisibility());
        ReaderActivityTest.tapOn(detail.findViewById(R.id.tv_read));
        assertEquals(ReaderActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // its last chapter, past the free ones of a paid book, opens whole
        assertOpensWithItsText(openAt(14, 14003), 14003);
    }

    @Test
    public void taskLimitedFreeAndSubsidyBooksReadFreeAsTheirDetailSays() throws Exception {
        UserTestSupport.freshGuest();
        long uid = UserTestSupport.signIn("13600035503");
        // a reader who never recharged is subsidised (the user info fetched as the sign-in ends says so): the subsidy
        // book is 补贴免费, with no download to buy
        UserTestSupport.idleUntil(() -> UserManager.getInstance().getCachedUserInfo(uid).subsidy);
        BookDetailActivity subsidy = detail(16);
        UserTestSupport.idleUntil(() -> "补贴免费".contentEquals(((TextView) subsidy.findViewById(R.id.tv_discount_price)).getText()));
        assertEquals(View.GONE, subsidy.findViewById(R.id.download_container).getVisibility());
        assertOpensWithItsText(openAt(16, 16003), 16003);

        // the task-limited-free book offers a video for free time, whose countdown then shows
        BookDetailActivity task = detail(15);
        TextView freeTime = task.findViewById(R.id.btn_free_read_time);
        UserTestSupport.idleUntil(() -> "看视频免费读".contentEquals(freeTime.getText()) && !freeTime.isLayoutRequested());
        ReaderActivityTest.tapOn(freeTime);
        // the tap signs the user in (in the background) before it starts the video
        UserTestSupport.idleUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
        Intent video = shadowOf(task).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());
        ActivityController<RewardVideoActivity> played = Robolectric.buildActivity(RewardVideoActivity.class, video).setup().visible();
        UserTestSupport.idleUntil(() -> played.get().isFinishing());
        played.pause().stop().destroy();
        UserTestSupport.idleUntil(() -> freeTime.getText().toString().startsWith("免费时长剩余："));
        assertOpensWithItsText(openAt(15, 15003), 15003);
    }

    @Test
    public void taskLimitedFreeBookRefreshesItsPurchaseViewOnTheMainThreadWhenItsAwardLoads() throws Exception {
        UserTestSupport.freshGuest();
        UserTestSupport.signIn("13600035504");
        // the threads the reader's purchase view is set up on: on opening, at the chapter, and once the award info came
        List<Thread> threads = new CopyOnWriteArrayList<>();
        Logger.addLogHandler(new LogHandler() {
            @Override
            public void onLog(int level, String tag, String msg, Throwable tr) {
                if (msg != null && msg.startsWith("setupPurchaseView")) {
                    threads.add(Thread.currentThread());
                }
            }

            @Override
            public void setLoggable(boolean loggable) {
            }
        });
        ActivityController<ReaderActivity> controller = openAt(15, 15003);
        Thread main = Looper.getMainLooper().getThread();
        UserTestSupport.idleUntil(() -> threads.size() >= 3 || threads.stream().anyMatch(t -> t != main));
        for (Thread thread : threads) {
            assertEquals(main, thread);
        }
        controller.pause().stop().destroy();
    }

    /** The book's detail page, once its catalogue has come. */
    private static BookDetailActivity detail(long bookId) throws Exception {
        Intent intent = new Intent(app(), BookDetailActivity.class).putExtra("bookId", bookId).putExtra("source", "test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().visible().get();
        TextView count = activity.findViewById(R.id.tv_catalog_count);
        UserTestSupport.idleUntil(() -> count.getText().length() > 0);
        return activity;
    }

    /** The reader is on the chapter with its whole text, and no purchase prompt over it. */
    private static void assertOpensWithItsText(ActivityController<ReaderActivity> controller, long chapterId) throws Exception {
        ReaderPurchaseTest.assertOpensWithItsText(controller, chapterId);
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        controller.pause().stop().destroy();
    }
}
