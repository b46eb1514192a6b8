/*
 * Exercises what happens when the reader is left with back, against the in-process backend. Back
 * on a book not on the shelf adds it; back on a paid chapter shows exit windows whose offer
 * depends on the user's purchase history. Each test signs a user in, opens ReaderActivity at a
 * chapter, and then calls leave(). leave() reaches into the presenter by reflection and waits
 * until the exit window chosen in the background is ready, then presses back. routed() follows a
 * window's action through LaunchActivity and MainActivity to the page that finally opens. Dialog
 * fragments are found in the support FragmentManager, and each test signs out at its end.
 */
package com.lanrera.zxbook.reader.exit;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.ChargePagesJobTest;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargeActivity;
import com.lanrera.zxbook.view.StateLayout;


import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import backend.ReaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Leaving a book that is not on the shelf asks to add it; confirming adds it and closes the reader. Leaving an unbought
 * chapter without the coins for it shows the exit window once: a new user is offered the gift, a paying one the
 * recharge package; after a recharge was asked for, a new user is offered the recharge that gives chapters, whose paid
 * order redeems them once; a user who has recharged is offered the free list, then the welfare window, each opening
 * its page (a book list of the free books, the welfare web page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderExitTest extends ReaderTestBase {
    @Test
    public void backOnBookOffShelfAsksToAddItThenCloses() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 3L));
        assertFalse(reader(controller).getBook().isInBookShelf());

        // The first back press on a book not on the shelf must not finish the reader; it shows the
        // add-to-shelf dialog instead.
        controller.get().onBackPressed();
        frames(controller);
        assertFalse(controller.get().isFinishing());
        AddBookShelfDialog dialog = null;
        // If more than one fragment matches, the loop keeps the last one it finds; it stays null
        // when none match.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AddBookShelfDialog) {
                dialog = (AddBookShelfDialog) f;
            }
        }
        assertNotNull(dialog);
        // Confirming both adds the book to the shelf and finishes the activity, and the frames run
        // lets both happen.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        frames(controller);
        assertTrue(controller.get().isFinishing());
        assertTrue(reader(controller).getBook().isInBookShelf());
        controller.pause().stop().destroy();
    }

    @Test
    public void newUserLeavingAnUnboughtChapterTakesTheExitGiftOnce() throws Exception {
        long uid = UserTestSupport.signIn("13700008001");
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 2L)
                .putExtra("position", ReadPosition.chapterFirstPage(2003)));
        // The reader opens on chapter 2003, which the user has not bought, so the exit window
        // applies.
        assertTrue(((PricedBook) reader(controller).getBook().currentChapter()).isSubscribed());
        // book 2 is sold whole: the purchase panel's button says so
        UserTestSupport.idleUntil(() -> controller.get().findViewById(R.id.buy) instanceof TextView
                && "全本购买".equals(((TextView) controller.get().findViewById(R.id.buy)).getText().toString()));
        // A positive height shows the price is actually laid out, not just set as text.
        TextView price = controller.get().findViewById(R.id.price); // shown above the button, not pushed off the panel
        assertTrue(price.getHeight() > 0 && price.getText().toString().startsWith("¥"));
        ExitDialog dialog = leave(controller);
        assertEquals("新人礼包", ((TextView) dialog.getDialog().findViewById(R.id.tv_title)).getText().toString());
        dialog.getDialog().findViewById(R.id.btn_action).performClick();
        // Frames are pumped until the gift action removes the dialog, or until 60 s of real time
        // pass. The assertion right after catches the timeout case.
        long end = System.currentTimeMillis() + 60_000;
        while (dialog.isAdded() && System.currentTimeMillis() < end) {
            frames(controller);
        }
        assertFalse(dialog.isAdded());
        // The coin balance is fetched on a separate single-thread executor, and get() blocks the
        // test until that call returns. The new-user gift leaves the user with 300 coins.
        assertEquals(300, Executors.newSingleThreadExecutor().submit(
                () -> PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount).get().intValue());

        // the window shows once a reading: the next back asks to add the book to the shelf
        controller.get().onBackPressed();
        frames(controller);
        assertNotNull(find(controller, AddBookShelfDialog.class));
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    @Test
    public void payingUserLeavingAnUnboughtChapterIsOfferedTheRechargePackage() throws Exception {
        // Marking the signed-in user as paid is what switches the offer from the new-user gift to
        // the recharge package.
        PurchaseManager.getInstance().markPaid(UserTestSupport.signIn("13700008002"));
        // The pay option is chosen below, and this makes the package manager report its app as
        // installed.
        installAlipay();
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L)
                .putExtra("position", ReadPosition.chapterFirstPage(4003)));

        Dialog dialog = leave(controller).getDialog();
        assertEquals("充值继续阅读", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.rb_alipay).performClick();
        dialog.findViewById(R.id.btn_action).performClick();
        ShadowActivity.IntentForResult recharge = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        RechargeParam param = (RechargeParam) recharge.intent.getSerializableExtra("param");
        assertEquals(PayType.ALI, param.getPayType());
        // The window passes its own package, 11, and the chosen pay type on to RechargeActivity.
        assertEquals(11, param.getPackageId());
        // the recharge's success comes back under 3006 and closes the window
        shadowOf(controller.get()).receiveResult(recharge.intent, 1001, null);
        frames(controller);
        assertNull(find(controller, ExitDialog.class));
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    @Test
    public void rechargeThatGivesChaptersRedeemsThemOnceItsOrderIsPaid() throws Exception {
        long uid = UserTestSupport.signIn("13600034201"); // a new user, no coins
        installAlipay();
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L)
                .putExtra("position", ReadPosition.chapterFirstPage(4003)));
        // too few coins: the panel's buy opens the recharge (and so the exit may offer a recharge)
        UserTestSupport.idleUntil(() -> controller.get().findViewById(R.id.buy) != null);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy));
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        // no order of the package paid yet: its chapters are not given
        PurchaseResult early = redeem(4003, 1000, 31);
        assertFalse(early.success);
        assertEquals("请先完成充值", early.message);

        Dialog dialog = leave(controller).getDialog();
        assertEquals("充10元送2章", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("从“第3章 夜行”开始", ((TextView) dialog.findViewById(R.id.tv_summary)).getText().toString());
        dialog.findViewById(R.id.rb_alipay).performClick();
        dialog.findViewById(R.id.btn_action).performClick();
        ShadowActivity.IntentForResult toRecharge = shadowOf(controller.get()).getNextStartedActivityForResult();
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge.intent);
        // The paying scope is open only while RechargeActivity sets up and finishes. Closing it
        // afterwards ends the simulated payment before the result is forwarded.
        try (AutoCloseable paying = ChargePagesJobTest.payingInAlipay()) {
            recharge.setup();
            UserTestSupport.idleUntil(recharge.get()::isFinishing);
        }
        // RechargeActivity's real result code and data go to the reader, which then redeems the
        // package's chapters.
        shadowOf(controller.get()).receiveResult(toRecharge.intent, shadowOf(recharge.get()).getResultCode(), shadowOf(recharge.get()).getResultIntent());
        // paid: the package's two chapters from this one are the user's, and the reader opens this one whole
        BaseReader reader = reader(controller);
        // The wait ends when the current chapter is no longer marked subscribed and the state
        // layout reaches state 4.
        UserTestSupport.idleUntil(() -> !((PricedBook) reader.getBook().currentChapter()).isSubscribed()
                && ((StateLayout) controller.get().findViewById(R.id.stateLayout)).getState() == 4);
        // Two chapters are given, starting from the one being read: 4003 and 4004 are bought, and
        // 4005 is not.
        assertTrue(backend.UserService.bought(String.valueOf(uid), 4, 4003) && backend.UserService.bought(String.valueOf(uid), 4, 4004));
        assertFalse(backend.UserService.bought(String.valueOf(uid), 4, 4005));
        assertNull(find(controller, ExitDialog.class));
        // The 1000 coins from the recharge are all still there, because the chapters were given
        // and not paid for in coins.
        assertEquals(1000, PurchaseManager.getInstance().getCoins(uid).totalAmount); // the recharge's coins, none taken
        // a second redeem of the package gives nothing more
        PurchaseResult again = redeem(4005, 1000, 31);
        assertFalse(again.success);
        assertFalse(backend.UserService.bought(String.valueOf(uid), 4, 4005));
        controller.pause().stop().destroy();
        recharge.destroy();
        UserManager.getInstance().logout();
    }

    @Test
    public void rechargedUserLeavingIsOfferedTheFreeListThenTheWelfareWindow() throws Exception {
        long uid = UserTestSupport.signIn("13600034202");
        // a recharge of one coin, paid by the test's own call: the user has recharged, and has too few coins for a chapter
        OrderBean order = Executors.newSingleThreadExecutor().submit(() -> ApiServiceFactory.getInstance()
                .create(com.lanrera.zxbook.user.account.UserService.class).getOrder("alipay", 0, 0, 1, 1, 0, 0, 0).getValue()).get();
        backend.UserService.markPaid(order.orderId);
        PurchaseManager.getInstance().markPaid(uid);

        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L)
                .putExtra("position", ReadPosition.chapterFirstPage(4003)));
        Dialog dialog = leave(controller).getDialog();
        assertEquals("限时免费", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("精选好书免费读，去书单看看", ((TextView) dialog.findViewById(R.id.tv_summary)).getText().toString());
        dialog.findViewById(R.id.btn_action).performClick();
        // its book list of the free books
        Intent list = routed(controller);
        assertEquals(TitleActivity.class.getName(), list.getComponent().getClassName());
        ActivityController<TitleActivity> books = Robolectric.buildActivity(TitleActivity.class, list).setup().visible();
        UserTestSupport.idleUntil(() -> UserTestSupport.withText(books.get().getWindow().getDecorView(), "山海异闻录") != null);
        assertEquals("免费好书", ((TextView) books.get().findViewById(R.id.tv_common_title)).getText().toString());
        books.pause().stop().destroy();
        // its click marks the user a special redeem user
        UserTestSupport.idleUntil(() -> ReaderService.redeemUser(uid));
        controller.pause().stop().destroy();

        // shown once (its limit): the next reading's exit offers the welfare window
        ActivityController<ReaderActivity> again = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L)
                .putExtra("position", ReadPosition.chapterFirstPage(4003)));
        dialog = leave(again).getDialog();
        assertEquals("福利中心", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_action).performClick();
        // the welfare web page
        Intent welfare = routed(again);
        assertEquals(WebViewActivity.class.getName(), welfare.getComponent().getClassName());
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, welfare).setup();
        // The loaded URL is read from the WebView's shadow. Only its prefix is compared, because
        // the page may add query parameters.
        String url = shadowOf((WebView) web.get().findViewById(R.id.web_container)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://res.reader.example/cbook_h5/welfare/index.html"));
        assertEquals("福利中心", ((TextView) web.get().findViewById(R.id.tv_common_title)).getText().toString());
        web.pause().stop().destroy();
        again.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    @Test
    public void backOnAnOnlineBookThatFailedToOpenClosesTheReader() throws Exception {
        // a book the backend doesn't have: the reader is left without a book
        ActivityController<ReaderActivity> controller = ReaderActivityTest.start(
                new Intent(app(), ReaderActivity.class).putExtra("bookId", 999L));
        BaseReader reader = reader(controller);
        UserTestSupport.idleUntil(() -> !reader.isLoading());
        assertNull(reader.getBook());

        controller.get().onBackPressed();
        // With no book loaded, back finishes the activity at once, with no exit window and no
        // frames run.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The page the address the reader routed to opens: the reader's launch screen takes it (its main screen is not
     * started) to the main screen, which opens the page.
     */
    private static Intent routed(ActivityController<ReaderActivity> controller) throws Exception {
        // The frames let the window's action run and remove the window before the started activity
        // is read.
        frames(controller);
        assertNull(find(controller, ExitDialog.class));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The permission is granted before LaunchActivity is set up, so its last request passes
        // straight on to MainActivity.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the launch screen's last ask
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, next).setup();
        // Both activities move on asynchronously, so the test waits for each next activity before
        // building the following one.
        UserTestSupport.idleUntil(() -> shadowOf(launch.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(launch.get()).getNextStartedActivity()).setup();
        UserTestSupport.idleUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        // The hops are torn down here, and only the final page's intent is returned.
        main.pause().stop().destroy();
        launch.pause().stop().destroy();
        return page;
    }

    /** The exit window's redeem of a recharge package's chapters from chapterId, as the reader sends it. */
    private static PurchaseResult redeem(long chapterId, long price, long packageId) throws Exception {
        // PurchaseManager's call runs on a separate executor and get() blocks until it returns. A
        // failure inside it comes out of get() as an ExecutionException. Book 4 is fixed here,
        // matching every test that calls this.
        return Executors.newSingleThreadExecutor().submit(() -> PurchaseManager.getInstance()
                .buyRedeemWelfare2(4, chapterId, price, packageId)).get();
    }

    private static void installAlipay() {
        // An otherwise empty PackageInfo with only the package name set is enough for the shadow
        // package manager to list the app as installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(app().getPackageManager()).installPackage(alipay);
    }

    /** Waits until the exit windows, loaded in the background while the chapter opens, are in; then goes back. */
    private static ExitDialog leave(ActivityController<ReaderActivity> controller) throws Exception {
        // This follows two private fields by reflection: ReaderPresenter's exitController, then
        // that delegate's presenter. Renaming either field makes field() throw
        // NoSuchFieldException.
        ReaderExitPresenter exit = (ReaderExitPresenter) field(field(reader(controller), ReaderPresenter.class, "exitController"),
                ExitPresenterDelegate.class, "presenter");
        long end = System.currentTimeMillis() + 60_000;
        // The window is chosen in the background while the chapter opens, so this polls every 50
        // ms for up to 60 s. Back is pressed even when the wait runs out.
        while (exit.selectDialogInfo() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        controller.get().onBackPressed();
        frames(controller);
        ExitDialog dialog = find(controller, ExitDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    private static <T extends Fragment> T find(ActivityController<ReaderActivity> controller, Class<T> type) {
        // Unlike the loop in the first test, this returns the first matching fragment, or null
        // when there is none.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only at the class passed in, not at its superclasses, so type
        // must be the exact class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
