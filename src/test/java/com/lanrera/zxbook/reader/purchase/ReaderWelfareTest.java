/*
 * Drives the reader under Robolectric over locked chapter 7003 of book 7 and checks which welfare
 * offer its purchase panel shows for each user state, then follows the offer's buy to coins spent
 * or a recharge started. Each test signs in a user, sets its coins through UserService, opens the
 * reader with openAt and waits in welfarePanel until the offers fetched in the background are
 * bound. payInAlipay plays the pay-type dialog and the recharge page by hand and hands their
 * results back to the reader, innermost first. The last test calls PurchaseManager directly to
 * check refusals.
 */
package com.lanrera.zxbook.reader.purchase;

import static com.lanrera.zxbook.reader.purchase.ReaderPurchaseTest.assertOpensWithItsText;
import static com.lanrera.zxbook.reader.purchase.ReaderPurchaseTest.openAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.ChargePagesJobTest;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargeActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.utils.ClickUtil;

import backend.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The welfare panel over a locked chapter of a by-chapter book, offered from the server's order welfare by the user's
 * state: an old user with no coins is offered chapters (1元购买3章) bought once the offer's recharge is paid; a new user
 * with no coins 首充, whose 跳过 shows the chapter's own panel with a float that offers it again, and once it is paid
 * the chapter's own panel with the coins, no 首充; a user with coins in a coupon's range the coupon, bought with enough
 * coins and recharged first with too few.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderWelfareTest extends ReaderTestBase {
    @Test
    public void oldUserBuysTheChapterOfferOnceItsRechargeIsPaid() throws Exception {
        // signIn returns the user id that every later coin and purchase check in this test is
        // keyed by.
        long uid = UserTestSupport.signIn("13600034101");
        UserService.setCredits(uid, 10);
        // The chapter spent on is in book 4, so chapter 7003 of book 7 stays locked and the offer
        // is shown for it.
        assertTrue(PurchaseManager.buyChapters(4, new long[]{4003}, 10, false).success); // bought before, no coins left
        ActivityController<ReaderActivity> controller = openAt(7, 7003);
        PurchaseChapterWelfareView welfare = welfarePanel(controller);
        TextView buy = welfare.findViewById(R.id.buy);
        assertEquals("1元购买3章", buy.getText().toString());
        // The hint names the first of the offer's chapters, which is the one opened, 7003.
        assertEquals("从“第3章 夜行”开始", ((TextView) welfare.findViewById(R.id.chapter_hint)).getText().toString());

        // the offer's buy recharges its package first (10元, 1000 coins), paid in Alipay, and then buys the offer
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        // Called right before the buy tap, so the recharge dialog's repeat-click guard cannot take
        // it for a repeat of an earlier test's tap.
        forgetEarlierTaps();
        ReaderActivityTest.tapOn(controller, buy);
        // The request is consumed here and its intent kept: payInAlipay builds the pay-type dialog
        // from it and routes the final result back to the reader under it.
        ShadowActivity.IntentForResult toPayTypes = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(3003, toPayTypes.requestCode);
        payInAlipay(controller, toPayTypes.intent);
        // The offer is bought only after the recharge result reaches the reader and runs off the
        // test thread, so the test polls until chapters 7003 to 7005 no longer need buying.
        UserTestSupport.idleUntil(() -> !PurchaseManager.getInstance().needBuyChapters(uid, 7, new long[]{7003, 7004, 7005}));
        assertEquals(900, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount); // 1000 recharged, 100 for the offer
        // Lets the reader redraw, so the bought chapter's text replaces the panel before it is
        // checked.
        ReaderActivityTest.frames(controller);
        assertOpensWithItsText(controller, 7003);
        controller.pause().stop().destroy();
    }

    @Test
    public void newUserIsOfferedTheFirstRechargeSkipsToTheChapterPanelAndOncePaidIsNotOfferedItAgain() throws Exception {
        UserTestSupport.signIn("13600034102"); // nothing bought nor recharged, no coins
        ActivityController<ReaderActivity> controller = openAt(7, 7003);
        PurchaseChapterWelfareView welfare = welfarePanel(controller);
        // With no coins and nothing ever recharged, the buy button carries the first-recharge
        // offer rather than chapters or a coupon.
        assertEquals("首充6元得900书币", ((TextView) welfare.findViewById(R.id.buy)).getText().toString());
        assertEquals("余额不足，请充值", ((TextView) welfare.findViewById(R.id.hint)).getText().toString());

        // The reading guide covers the first reader opened; tapping it away lets the next tap
        // reach the panel.
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        forgetEarlierTaps();
        ReaderActivityTest.tapOn(controller, welfare.findViewById(R.id.buy));
        // This recharge request is kept to the end: the skip and the float come first, and the
        // first recharge is paid with this same intent afterwards.
        ShadowActivity.IntentForResult recharge = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(3004, recharge.requestCode);
        assertEquals(11, recharge.intent.getLongExtra("packageId", 0)); // the 首充特惠 plan

        // The skip hides the welfare panel and leaves the chapter's own price panel in its place.
        ReaderActivityTest.tapOn(controller, welfare.findViewById(R.id.ignore));
        PurchaseView panel = controller.get().findViewById(R.id.purchaseView);
        assertEquals(View.GONE, welfare.getVisibility());
        assertEquals(View.VISIBLE, panel.chapterView.getVisibility());
        assertEquals("10书币", ((TextView) panel.chapterView.findViewById(R.id.price)).getText().toString());
        // the panel's float offers the first recharge again
        ReaderActivityTest.tapOn(controller, panel.floatTextLayout);
        // The float starts a request with the same code as the buy, that is, the first recharge
        // again; its intent is not needed and is dropped.
        assertEquals(3004, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);

        // 首充 paid (6元, 900 coins): the same chapter shows its own panel with the coins, 首充 offered no more
        payInAlipay(controller, recharge.intent);
        TextView balance = panel.chapterView.findViewById(R.id.balance_coins);
        // Coins are refreshed in the background after the payment, so the balance text is polled
        // until it shows the 900 recharged.
        UserTestSupport.idleUntil(() -> balance.getText().toString().contains("900"));
        ReaderActivityTest.frames(controller);
        assertEquals(View.GONE, welfare.getVisibility());
        assertEquals(View.VISIBLE, panel.chapterView.getVisibility());
        // A hidden float means the first recharge is no longer offered once it has been paid.
        assertEquals(View.GONE, panel.floatTextLayout.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void couponBuysItsChaptersWithEnoughCoinsAndRechargesWithTooFew() throws Exception {
        long uid = UserTestSupport.signIn("13600034103");
        // 50 coins lie within the coupon's range, so the coupon is offered rather than a recharge.
        UserService.setCredits(uid, 50);
        ActivityController<ReaderActivity> controller = openAt(7, 7003);
        PurchaseChapterWelfareView welfare = welfarePanel(controller);
        assertEquals("使用20书券购买3章", ((TextView) welfare.findViewById(R.id.buy)).getText().toString());
        // The extra buy hint is shown for the coupon offer.
        assertEquals(View.VISIBLE, welfare.findViewById(R.id.tv_buy_hint).getVisibility());
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, welfare.findViewById(R.id.buy));
        UserTestSupport.idleUntil(() -> !PurchaseManager.getInstance().needBuyChapters(uid, 7, new long[]{7003, 7004, 7005}));
        // 50 coins less the 20 the coupon's purchase spends leaves 30.
        assertEquals(30, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
        ReaderActivityTest.frames(controller);
        assertOpensWithItsText(controller, 7003);
        controller.pause().stop().destroy();

        // with 15 coins, under the coupon's 20, its buy opens the recharge plans and buys nothing
        long poor = UserTestSupport.signIn("13600034104");
        // 15 coins, under the coupon's 20, so the coupon is still offered but cannot be paid with
        // them.
        UserService.setCredits(poor, 15);
        ActivityController<ReaderActivity> second = openAt(7, 7003);
        welfare = welfarePanel(second); // the reading guide showed on the first reader only
        ReaderActivityTest.tapOn(second, welfare.findViewById(R.id.buy));
        // The recharge plan page starts asynchronously; peek waits without consuming, so the next
        // line can still read the intent.
        UserTestSupport.idleUntil(() -> shadowOf(second.get()).peekNextStartedActivity() != null);
        assertEquals(RechargePlanActivity.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
        // Nothing was bought and nothing spent: the chapter stays locked and the 15 coins are
        // untouched.
        assertTrue(PurchaseManager.getInstance().needBuyChapter(poor, 7, 7003));
        assertEquals(15, PurchaseManager.getInstance().fetchUserCoins(poor).totalAmount);
        second.pause().stop().destroy();
    }

    @Test
    public void offersAreRefusedWhenUnknownUnaffordableOrUsedUp() throws Exception {
        long uid = UserTestSupport.signIn("13600034105");
        // 50 coins cover a 20-coin coupon but not the 100-coin chapter offer, which makes the
        // first refusal a lack of coins.
        UserService.setCredits(uid, 50);
        PurchaseManager purchases = PurchaseManager.getInstance();
        // the chapter offer costs 100 coins; offer 999 is none of the server's
        assertRefused(purchases.buyExclusiveWelfare2(7, 7003, 100, 602), "书币不足");
        // An offer id the server does not know gets the same message as one already used.
        assertRefused(purchases.buyExclusiveWelfare2(7, 7003, 100, 999), "福利不存在或已使用");
        // a coupon is used once: the second buy, of other chapters, is refused and it is no longer offered
        assertTrue(purchases.buyCouponWelfare(4, 4003, 20, 701).success);
        // The same coupon, now on other chapters, is refused as used.
        assertRefused(purchases.buyCouponWelfare(7, 7003, 20, 701), "福利不存在或已使用");
        // After its use the coupon is also gone from the welfare the server offers.
        assertTrue(purchases.getOrderWelfare().purchaseUserPlanVo.coupons.isEmpty());
        // Only the first coupon purchase spent coins: 50 less 20 is 30, and the refused buys took
        // nothing.
        assertEquals(30, purchases.fetchUserCoins(uid).totalAmount);
        // The refused buys left chapter 7003 locked, while the coupon's three chapters from 4003
        // were bought.
        assertTrue(purchases.needBuyChapter(uid, 7, 7003));
        assertFalse(purchases.needBuyChapters(uid, 4, new long[]{4003, 4004, 4005}));
    }

    /**
     * The recharge dialog drops a tap within 500 ms of the last (ClickUtil, a static that outlives a test while
     * Robolectric's clock starts over each test): a tap recorded under another key keeps an earlier test's tap from
     * counting as this one's repeat.
     */
    private static void forgetEarlierTaps() {
        // Recording a tap under key 0 makes the next real tap a different key from the last one
        // recorded.
        ClickUtil.getInstance().isRepeatClick(0, 0);
    }

    /** Pays the recharge the reader started, through the pay dialog and the recharge page, in Alipay. */
    private static void payInAlipay(ActivityController<ReaderActivity> controller, Intent toPayTypes) throws Exception {
        // The reader's intent is replayed into a DialogActivity built by hand, as the system would
        // have started it.
        ActivityController<DialogActivity> payTypes = Robolectric.buildActivity(DialogActivity.class, toPayTypes).setup();
        // The dialog starts the recharge page asynchronously, so it is polled for before being
        // read.
        UserTestSupport.idleUntil(() -> shadowOf(payTypes.get()).peekNextStartedActivityForResult() != null);
        Intent toRecharge = shadowOf(payTypes.get()).getNextStartedActivityForResult().intent;
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup();
        // Only the pay click and its wait for the page to finish run inside payingInAlipay's
        // scope, which closes before any result is handed on.
        try (AutoCloseable paying = ChargePagesJobTest.payingInAlipay()) {
            recharge.get().findViewById(R.id.btn_pay).performClick();
            UserTestSupport.idleUntil(recharge.get()::isFinishing);
        }
        // Results are handed back innermost first: the dialog's own result is read only after it
        // has received the recharge page's.
        shadowOf(payTypes.get()).receiveResult(toRecharge, shadowOf(recharge.get()).getResultCode(), shadowOf(recharge.get()).getResultIntent());
        shadowOf(controller.get()).receiveResult(toPayTypes, shadowOf(payTypes.get()).getResultCode(), shadowOf(payTypes.get()).getResultIntent());
        // Both hand-built activities are torn down; the reader stays open for the caller's checks.
        recharge.pause().stop().destroy();
        payTypes.pause().stop().destroy();
    }

    private static void assertRefused(PurchaseResult result, String message) {
        // A refusal must fail and carry exactly the given message, so two refusals are told apart
        // by their text.
        assertFalse(result.success);
        assertEquals(message, result.message);
    }

    /** The welfare panel, once the offers fetched in the background as the chapter opens are bound to it. */
    static PurchaseChapterWelfareView welfarePanel(ActivityController<ReaderActivity> controller) throws Exception {
        PurchaseView panel = controller.get().findViewById(R.id.purchaseView);
        // A visible panel alone is not enough: the buy label is empty until the offers are bound,
        // so all three conditions are polled together.
        UserTestSupport.idleUntil(() -> panel.welfareView != null && panel.welfareView.getVisibility() == View.VISIBLE
                && ((TextView) panel.welfareView.findViewById(R.id.buy)).length() > 0);
        // Lets layout settle after binding, so later taps land on the panel's laid-out views.
        ReaderActivityTest.frames(controller);
        return panel.welfareView;
    }

}
