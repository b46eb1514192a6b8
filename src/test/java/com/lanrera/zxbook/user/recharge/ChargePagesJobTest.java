/*
 * Exercises the recharge and purchase pages against the test backend, as the GuestTest guest
 * unless a test signs in a fresh number. No payment is real: payingInAlipay swaps the registered
 * Alipay pay handler for one that marks the order paid in the backend, and closing it puts the
 * saved handler back, so it should wrap only the pay step. Where pages chain through
 * startActivityForResult, each page is built from the intent its parent started, and results are
 * passed back up by hand with receiveResult, innermost first. Balances, orders and the shelf are
 * checked in the backend and the managers once the pages finish.
 */
package com.lanrera.zxbook.user.recharge;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.pay.PayHandler;
import com.lanrera.android.pay.PayManager;
import com.lanrera.android.pay.ali.AliPayHandler;
import com.lanrera.android.pay.ali.AliPayParams;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.charge.FirstChargeTipBindAccountActivity;
import com.lanrera.zxbook.common.pay.PayRouter;
import com.lanrera.zxbook.common.router.booklist.BindAccountUriHandler;
import com.lanrera.zxbook.reader.purchase.BuyBookDialogActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import backend.UserService;

/**
 * The charge pages: the first-charge tip a bind link opens offers the sign-ins to bind; a paid
 * recharge from the plan page shows the success page with the new balance; a whole book is bought
 * with coins from its detail page's buy dialog, at the discounted price the page shows, after the
 * dialog's recharge of the shortfall is paid, and lands on the shelf; the coins page lists a paid
 * recharge and a purchase in its two bills, which name the book.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargePagesJobTest extends UserTestSupport.GuestTest {
    @Test
    public void bindLinkOpensTheFirstChargeTip() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Given a bind-account link, the handler must start the first-charge tip activity from the
        // activity passed in.
        new BindAccountUriHandler().open(from, Uri.parse("lanrera://com.alvonix.weather/bind_account"));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FirstChargeTipBindAccountActivity.class.getName(), intent.getComponent().getClassName());
        Activity tip = Robolectric.buildActivity(FirstChargeTipBindAccountActivity.class, intent).setup().get();
        idleUntil(() -> withText(tip.findViewById(R.id.bind_account_options), tip.getString(R.string.zx_phone_bind)) != null
                || withText(tip.findViewById(R.id.bind_account_options), tip.getString(R.string.zx_phone_login)) != null);
        // The close button finishes the tip at once, with no wait.
        tip.findViewById(R.id.iv_close).performClick();
        assertTrue(tip.isFinishing());
    }

    /** The first-charge tip, turned with the device, still offers its sign-ins to bind once. */
    @Test
    public void turnedFirstChargeTipOffersItsBindOptionsOnce() throws Exception {
        ActivityController<FirstChargeTipBindAccountActivity> controller =
                Robolectric.buildActivity(FirstChargeTipBindAccountActivity.class).setup();
        // recreate stands in for a device turn: the activity is destroyed and built again.
        controller.recreate();
        ViewGroup options = controller.get().findViewById(R.id.bind_account_options);
        idleUntil(() -> options.getChildCount() > 0);
        // Lets any remaining posted work run before counting, so a second fill of the options
        // would show up as extra children.
        shadowOf(Looper.getMainLooper()).idle();
        // One child after the turn, not two.
        assertEquals(1, options.getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void paidRechargeShowsTheSuccessPage() throws Exception {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Registers a package of that name with the shadow package manager, so a lookup of it from
        // the app finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        try (AutoCloseable paying = payingInAlipay()) {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Starts the plan page from the host; the page is then built from the intent the host
            // started.
            RechargePlanActivity.startFromContext(host, 5, "normal");
            idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
            Activity plans = Robolectric.buildActivity(RechargePlanActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            // the plans and the pay channels come in their own requests: the pay button pays with the channel chosen
            idleUntil(() -> ((android.support.v7.widget.RecyclerView) plans.findViewById(R.id.rv_recharge_plan)).getAdapter().getItemCount() > 0
                    && ((android.support.v7.widget.RecyclerView) plans.findViewById(R.id.rv_pay_way)).getAdapter().getItemCount() > 0);
            plans.findViewById(R.id.btn_pay).performClick();
            // The plan page finishes once the order is paid, then starts the success page, read
            // next from its shadow.
            idleUntil(plans::isFinishing);

            Intent next = shadowOf(plans).getNextStartedActivity();
            assertEquals(RechargeSuccessActivity.class.getName(), next.getComponent().getClassName());
            Activity success = Robolectric.buildActivity(RechargeSuccessActivity.class, next).setup().get();
            // The balance is read from PurchaseManager after the payment, and the success page
            // must show this same number.
            int balance = PurchaseManager.getInstance().getCoins(UserManager.getInstance().getUserId()).totalAmount;
            assertTrue(balance > 0);
            idleUntil(() -> ("当前余额：" + balance + "书币").equals(((TextView) success.findViewById(R.id.coins_tip)).getText().toString()));
        }
    }

    /** The user pays in the Alipay app: until closed, the test's own channel marks the order paid. */
    public static AutoCloseable payingInAlipay() {
        // PayRouter is created first so the app's own handlers, including the Alipay one, are
        // registered before one is swapped out.
        PayRouter.getInstance(); // the pay channels as the app registers them
        // A fresh AliPayHandler is used only for its pay type, which keys the handler in
        // PayManager.
        String ali = new AliPayHandler().getPayType();
        // The handler that was registered is saved here and put back on close.
        PayHandler unpaid = PayManager.getInstance().getPayHandler(ali);
        PayManager.getInstance().addHandler(new PayHandler<AliPayParams>() {
            @Override public String getPayType() { return ali; }
            @Override public boolean handlePay(Activity activity, AliPayParams params) {
                // The order info is a query-string body; prefixing "?" lets Uri parse it and read
                // out_trade_no, which is the order the backend marks paid.
                UserService.markPaid(Uri.parse("?" + params.getOrderInfo()).getQueryParameter("out_trade_no"));
                // Returning true reports the pay as handled without any app switch.
                return true;
            }
        });
        // Adding the saved handler again under the same type restores the app's own channel.
        return () -> PayManager.getInstance().addHandler(unpaid);
    }

    @Test
    public void wholeBookIsBoughtWithCoinsAtTheDiscountedPriceItsPageShows() throws Exception {
        // A fresh number gives a user with no books bought, so the shelf and order checks see only
        // this purchase.
        long uid = UserTestSupport.signIn("13700003101"); // no book bought yet
        // Ten coins against a price of 40 leaves a shortfall of 30.
        UserService.setCredits(uid, 10);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookId", 2L).putExtra("source", "test");
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
        TextView price = detail.findViewById(R.id.tv_discount_price);
        idleUntil(() -> "40书币".contentEquals(price.getText())); // 8折 of 50
        detail.findViewById(R.id.ll_download).performClick();
        idleUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Activity dialog = Robolectric.buildActivity(BuyBookDialogActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        TextView buy = dialog.findViewById(R.id.btn_buy);
        // short of 30 coins: the dialog recharges the shortfall, paid in Alipay, and then buys the book
        idleUntil(() -> "支付 0.3 元".contentEquals(buy.getText()));
        buy.performClick();
        // The buy dialog starts the pay-type page for a result, which in turn starts the recharge
        // page for a result.
        Intent toPayTypes = shadowOf(dialog).getNextStartedActivityForResult().intent;
        Activity payTypes = Robolectric.buildActivity(DialogActivity.class, toPayTypes).setup().get();
        idleUntil(() -> shadowOf(payTypes).peekNextStartedActivityForResult() != null);
        Intent toRecharge = shadowOf(payTypes).getNextStartedActivityForResult().intent;
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class, toRecharge).setup().get();
        // The test's pay channel is in place only for the pay click, and is restored once the
        // recharge page has finished.
        try (AutoCloseable paying = payingInAlipay()) {
            recharge.findViewById(R.id.btn_pay).performClick();
            idleUntil(recharge::isFinishing);
        }
        // Results do not flow between separately built Robolectric activities, so recharge's
        // result goes to the pay-type page, then that page's result goes to the dialog.
        shadowOf(payTypes).receiveResult(toRecharge, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        shadowOf(dialog).receiveResult(toPayTypes, shadowOf(payTypes).getResultCode(), shadowOf(payTypes).getResultIntent());
        idleUntil(dialog::isFinishing);

        Map<String, Object> order = UserService.orders().stream().filter(o -> o.get("userId").equals(uid)).findFirst().get();
        // The one order for this user must pay 30 for 30 coins, with no gift, and be marked paid.
        assertEquals(Arrays.asList(30, 30, 0, true), Arrays.asList(order.get("payAmount"), order.get("credits"), order.get("creditsGift"), order.get("paid")));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(UserService.bought(String.valueOf(uid), 2, 2001));
        // 10 + 30 − 40 leaves a balance of exactly 0 after the purchase.
        assertEquals(0, PurchaseManager.getInstance().getCoins(uid).totalAmount);
        // The shelf is filled after the purchase, so it is polled until book 2 appears in this
        // user's records.
        idleUntil(() -> {
            for (BookShelfRecord record : BookShelfManager.getInstance().getRecords(uid)) {
                if (record.bookId == 2) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void billsListAPaidRechargeAndAPurchase() throws Exception {
        // The fully qualified name is needed because backend.UserService is imported under the
        // same simple name; the order is made directly through the app's API client, with no page.
        OrderBean order = ApiServiceFactory.getInstance().create(com.lanrera.zxbook.user.account.UserService.class)
                .getOrder("alipay", 2, 0, 1000, 1000, 0, 0, 0).getValue();
        // Paying the order in the backend produces the recharge bill the coins page must list.
        UserService.markPaid(order.orderId);
        // Buys one chapter directly, so the consume bill has an entry naming the book.
        assertTrue(PurchaseManager.buyChapters(10, new long[]{10003}, 10, false).success);

        Activity coins = Robolectric.buildActivity(UserCoinsActivity.class).setup().get();
        // The recharge bill shows first; only after the consume tab is tapped does the purchase
        // line appear in the same content area.
        idleUntil(() -> withText(coins.findViewById(R.id.fl_content), "充值1000书币") != null);
        coins.findViewById(R.id.tv_consume_bill).performClick();
        idleUntil(() -> withText(coins.findViewById(R.id.fl_content), "购买《晚风知我意》") != null);
    }
}
