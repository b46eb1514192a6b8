/*
 * Each test starts from a fresh guest session with credits set on the backend. It then opens
 * either the reader at a chapter through openAt, or book 1's batch download page through
 * batchPage. Purchases are checked three ways: the panel's visibility, the coin balance read from
 * PurchaseManager, and needBuyChapter(s) for the chapter ids; assertOpensWithItsText ties these to
 * the loaded text. Panels and lists bind after background fetches, so view lookups wait through
 * panelView or UserTestSupport.idleUntil, and downloadsEnded is registered before a buy so a test
 * can wait for the download that follows it.
 */
package com.lanrera.zxbook.reader.purchase;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.download.DownloadActivity;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.view.StateLayout;

import backend.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Paid chapters: an unbought chapter opens as a preview with the purchase prompt over it, whose buy button buys it alone
 * and opens its text (the preview showed only its opening); with 自动购买下一章 ticked, the next locked chapter is bought
 * on opening; a chapter of a book bought whole opens with its text; the batch download offers the discount tier the
 * book's locked chapters reach and buys them at it, and so does the prompt's offer of the next chapters (9.5折买3章); the
 * batch download's 自选章节 page buys the chapters tapped on its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPurchaseTest extends ReaderTestBase {
    @Test
    public void unpaidChapterShowsThePurchasePromptThatBuysIt() throws Exception {
        UserTestSupport.freshGuest();
        // 100 coins; the buy below leaves 90, so this chapter costs 10.
        UserService.setCredits(UserManager.getInstance().getUserId(), 100);
        // book 7's chapters are shorter than the reader's own cut of a preview
        ActivityController<ReaderActivity> controller = openAt(7, 7003);
        BaseReader reader = reader(controller);
        assertEquals(7003, reader.getCurrentPosition().chapterId);
        // isSubscribed is true while the chapter is still a preview to buy; assertOpensWithItsText
        // expects false once the whole text is loaded.
        PricedBook chapter = (PricedBook) reader.getBook().currentChapter();
        assertTrue(chapter.isSubscribed());
        // The panel binds after a background fetch, so the buy button is looked up through
        // panelView before anything is tapped.
        View buy = panelView(controller, R.id.buy);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        // The preview page's text is kept, to compare with the page after the buy.
        String preview = pageText(reader);

        // with coins enough, the panel's buy button, tapped where it shows, buys the chapter and opens its text
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, buy);
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        // 100 less the chapter's 10.
        assertEquals(90, PurchaseManager.getInstance().getCoins(UserManager.getInstance().getUserId()).totalAmount);
        assertOpensWithItsText(controller, 7003);
        // the preview showed only the opening of the text
        assertTrue(pageText(reader).startsWith(preview) && pageText(reader).length() > preview.length());

        // the next chapter was not bought with it: turned to, it shows the prompt
        ReaderActivityTest.tap(controller, 1000);
        assertEquals(7004, reader.getCurrentPosition().chapterId);
        assertTrue(((PricedBook) reader.getBook().currentChapter()).isSubscribed());
        // the panel is bound as the turn ends, and shows once its offers are fetched in the background
        UserTestSupport.idleUntil(() -> controller.get().findViewById(R.id.purchaseView).getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
    }

    @Test
    public void autoBuyBuysTheNextLockedChapterOnOpening() throws Exception {
        UserTestSupport.freshGuest();
        long uid = UserManager.getInstance().getUserId();
        UserService.setCredits(uid, 100);
        // Book 4 at chapter 4003: auto-buy is ticked before the buy button, so the next chapter,
        // 4004, is bought without a further tap.
        ActivityController<ReaderActivity> controller = openAt(4, 4003);
        View autoBuy = panelView(controller, R.id.auto_buy);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, autoBuy);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy));
        assertOpensWithItsText(controller, 4003);
        // Buying 4004 runs in the background after 4003 opens, so the test waits on needBuyChapter
        // before reading the balance: 100 - 10 - 10 = 80.
        UserTestSupport.idleUntil(() -> !PurchaseManager.getInstance().needBuyChapter(uid, 4, 4004));
        assertEquals(80, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);

        ReaderActivityTest.tap(controller, 1000);
        // Turning the page then finds 4004 already bought, with its text loaded and no panel.
        assertOpensWithItsText(controller, 4004);
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void chapterOfABookBoughtWholeOpensWithItsText() throws Exception {
        UserTestSupport.freshGuest();
        // The credits are exactly the 40 passed to buyBook below, whose success is asserted.
        UserService.setCredits(UserManager.getInstance().getUserId(), 40);
        assertTrue(PurchaseManager.buyBook(2, 40, false).success);
        // Chapter 2004 opens directly, with no panel step, because the whole-book purchase covers
        // it.
        ActivityController<ReaderActivity> controller = openAt(2, 2004);
        assertOpensWithItsText(controller, 2004);
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void batchDownloadOffersItsDiscountTierAndBuysAtIt() throws Exception {
        UserTestSupport.freshGuest();
        long uid = UserManager.getInstance().getUserId();
        UserService.setCredits(uid, 100);
        DownloadActivity download = batchPage();
        // the grid offers book 1's three locked chapters at the first tier, selected: 30 coins at 9.5折, rounded up to 29
        UserTestSupport.idleUntil(() -> download.findViewById(R.id.total_count) != null
                && ((TextView) download.findViewById(R.id.total_count)).getText().toString().startsWith("29"));
        RecyclerView grid = download.findViewById(R.id.recyclerView);
        UserTestSupport.idleUntil(() -> grid.getChildCount() == 4); // non-paid, custom, the tier, whole book
        // Row 2 of the grid is the tier row: three chapters selected, at the 9.5折 tip.
        assertEquals("已选 3 章", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("9.5折", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_tip)).getText().toString());

        // Registered before the buy, so the download that the purchase starts cannot end unseen.
        List<Long> downloaded = downloadsEnded();
        download.findViewById(R.id.buy_layout_buy).performClick();
        // Both are awaited: the page finishing after the purchase, and book 1's download ending
        // within this test.
        UserTestSupport.idleUntil(() -> download.isFinishing() && downloaded.contains(1L));
        assertFalse(PurchaseManager.getInstance().needBuyChapters(uid, 1, new long[]{1003, 1004, 1005}));
        // 100 - 29 = 71.
        assertEquals(71, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
    }

    @Test
    public void customPickBuysTheChaptersTappedOnItsList() throws Exception {
        // a user of its own: the batch download test buys book 1's chapters for the shared guest
        UserTestSupport.freshGuest();
        long uid = UserTestSupport.signIn("13900001004");
        UserService.setCredits(uid, 100);
        DownloadActivity download = batchPage();
        UserTestSupport.idleUntil(() -> download.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) download.findViewById(R.id.recyclerView)).getChildCount() == 4);
        // Child 1 of the grid's four rows is the custom pick.
        ReaderActivityTest.tapOn(((RecyclerView) download.findViewById(R.id.recyclerView)).getChildAt(1)); // 自选章节
        UserTestSupport.idleUntil(() -> download.findViewById(R.id.download_list) != null
                && ((ViewGroup) download.findViewById(R.id.download_list)).getChildCount() == 2); // 正文, 1-5 章
        ViewGroup list = download.findViewById(R.id.download_list);
        // the grid's pick (all five) cleared with the group's checkbox, the group opened, a chapter tapped on its name, one on its checkbox
        ReaderActivityTest.tapOn(list.getChildAt(1).findViewById(R.id.download_group_item_checkbox));
        ReaderActivityTest.tapOn(list.getChildAt(1).findViewById(R.id.download_group_item_name));
        // Chapter rows appear only after the group opens; waiting for 第5章 means the group has
        // expanded down to its last chapter.
        UserTestSupport.idleUntil(() -> UserTestSupport.withText(list, "第5章 归途") != null);
        // 第4章 is tapped on its name and 第5章 below on its checkbox; each is awaited as checked
        // before the next step.
        ReaderActivityTest.tapOn(UserTestSupport.withText(list, "第4章 转机"));
        UserTestSupport.idleUntil(() -> chapterBox(list, "第4章 转机").isChecked());
        ReaderActivityTest.tapOn(chapterBox(list, "第5章 归途"));
        UserTestSupport.idleUntil(() -> chapterBox(list, "第5章 归途").isChecked());
        // 确定 takes them back to the grid: two chapters, short of the first tier (3), cost 20 coins
        ReaderActivityTest.tapOn(download.findViewById(R.id.buy));
        UserTestSupport.idleUntil(() -> download.findViewById(R.id.buy_layout_buy) != null
                && ((TextView) download.findViewById(R.id.total_count)).getText().toString().startsWith("20"));
        List<Long> downloaded = downloadsEnded();
        ReaderActivityTest.tapOn(download.findViewById(R.id.buy_layout_buy));
        UserTestSupport.idleUntil(() -> download.isFinishing() && downloaded.contains(1L));
        // Only the two tapped chapters are bought; 1003 stays locked, and 100 - 20 = 80 remain.
        assertFalse(PurchaseManager.getInstance().needBuyChapters(uid, 1, new long[]{1004, 1005}));
        assertTrue(PurchaseManager.getInstance().needBuyChapter(uid, 1, 1003));
        assertEquals(80, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
    }

    /** The reader, opened at the chapter's first page. */
    public static ActivityController<ReaderActivity> openAt(long bookId, long chapterId) throws Exception {
        // The position extra carries ReadPosition.chapterFirstPage for the chapter, so the reader
        // opens there instead of at saved progress.
        return open(new Intent(app(), ReaderActivity.class).putExtra("bookId", bookId)
                .putExtra("position", ReadPosition.chapterFirstPage(chapterId)));
    }

    /** Book 1's batch download page, opened for no chapter in particular (chapterId -1). */
    private static DownloadActivity batchPage() {
        // Built, started and made visible at once, so the grid can lay out its rows.
        Intent intent = new Intent(app(), DownloadActivity.class).putExtra("bookId", 1L).putExtra("chapterId", -1L);
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup().visible().get();
    }

    /**
     * The books whose download ends from now on: the bought chapters' download that follows a purchase toasts as it
     * ends, which must not land in the next test.
     */
    private static List<Long> downloadsEnded() {
        // Each call registers a new listener, which is not removed here and fills only the list it
        // returns.
        List<Long> ended = new ArrayList<>();
        DownloadTaskManager.getInstance().addOnBookDownloadListener(new DownloadTaskManager.OnBookDownloadListener() {
            @Override public void onDownloadStart(long bookId, String bookName, Set<Long> chapterIds) { }
            @Override public void onDownloadProgress(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) { }
            // Only completion is recorded, by book id; start and progress are ignored.
            @Override public void onDownloadComplete(long bookId, String bookName, Set<Long> chapterIds, Set<Long> successIds, Set<Long> errorIds) {
                ended.add(bookId);
            }
        });
        return ended;
    }

    private static CheckBox chapterBox(ViewGroup list, String name) {
        // rowOf finds the row holding the chapter's name, and the checkbox is read from that row,
        // so the name and the box belong to the same chapter.
        return UserTestSupport.rowOf(list, UserTestSupport.withText(list, name)).findViewById(R.id.download_chapter_item_checkbox);
    }

    @Test
    public void recommendedDiscountBuysItsChaptersAtTheDiscountedPrice() throws Exception {
        // a user of its own, signed in by phone: the batch download test buys these chapters for the shared guest
        UserTestSupport.freshGuest();
        long uid = UserTestSupport.signIn("13900001003");
        UserService.setCredits(uid, 100);
        ActivityController<ReaderActivity> controller = openAt(1, 1003);
        // The offer's text view binds with the panel, so it is fetched through panelView.
        TextView offer = panelView(controller, R.id.buy_recommend_text);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        assertEquals("9.5折买3章", offer.getText().toString());
        // the offer buys at once, no confirm dialog: 30 coins at 9.5折, rounded up to 29
        ReaderActivityTest.tapOn(controller, offer);
        // The offer buys all three chapters at once; the test waits until none of them needs
        // buying before reading the balance.
        UserTestSupport.idleUntil(() -> !PurchaseManager.getInstance().needBuyChapters(uid, 1, new long[]{1003, 1004, 1005}));
        // 30 × 0.95 = 28.5, rounded up to 29, leaves 71 of 100.
        assertEquals(71, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
        ReaderActivityTest.frames(controller);
        assertOpensWithItsText(controller, 1003);
        controller.pause().stop().destroy();
    }

    /** The purchase panel's view, once the background fetch that binds the panel has ended (a busy machine is slow). */
    static <T extends View> T panelView(ActivityController<ReaderActivity> controller, int id) throws Exception {
        // Polls until the id is in the activity's hierarchy, then looks it up again for the typed
        // return; T is taken from the caller, so a wrong type fails with a ClassCastException
        // where the result is assigned.
        UserTestSupport.idleUntil(() -> controller.get().findViewById(id) != null);
        return controller.get().findViewById(id);
    }

    /** The text of the reader's current page. */
    private static String pageText(BaseReader reader) {
        // The current page's data is the chapter; findPageIndex maps the current position to one
        // of its pages, and the presenter returns that page's text as a selection would. The
        // reader must be a ReaderPresenter, or the cast fails.
        Chapter chapter = reader.getCurrentPage().getPageData();
        return ((ReaderPresenter) reader).getSelectedText(chapter.getPages().get(chapter.findPageIndex(reader.getCurrentPosition())));
    }

    /** The reader is on the chapter with its whole text loaded: no load error shows, and the text is no preview to buy. */
    public static void assertOpensWithItsText(ActivityController<ReaderActivity> controller, long chapterId) throws Exception {
        BaseReader reader = reader(controller);
        assertEquals(chapterId, reader.getCurrentPosition().chapterId);
        // Any other state of the StateLayout, such as a load error, fails here.
        assertEquals(4, ((StateLayout) controller.get().findViewById(R.id.stateLayout)).getState()); // content
        assertFalse(reader.getCurrentPage().isEmpty());
        // A chapter still marked subscribed is a preview to buy, not its whole text.
        assertFalse(((PricedBook) reader.getBook().currentChapter()).isSubscribed());
    }
}
