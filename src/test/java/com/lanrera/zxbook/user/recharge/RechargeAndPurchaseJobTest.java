/*
 * Two Robolectric tests run as the guest that UserTestSupport.GuestTest sets up. The first drives
 * RechargePlanActivity from its default selection to the pay button, then checks the order that
 * UserService recorded, the unchanged coin balance, and the gift badge's colours before and after
 * another plan is picked. The second calls PurchaseManager.buyChapters directly against
 * server-held credits, then opens the purchase history through PurchasedBookFragment and the
 * TitleActivity it starts. Every step that waits on the server or the main looper is followed by
 * idleUntil on a condition, so assertions read settled state.
 */
package com.lanrera.zxbook.user.recharge;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.zxbook.book.TitleActivity;

import backend.UserService;

/**
 * Recharge from the plan page: the order is made and handed to the pay channel, which leaves it
 * unpaid, so the balance stays; then coins bought from the server buy chapters, once only, and the
 * bought book shows in the purchase history.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndPurchaseJobTest extends UserTestSupport.GuestTest {
    @Test
    public void rechargeThroughPlanPageStaysUnpaid() throws Exception {
        // A package with this name is put in the shadow package manager before the page opens, so
        // the package manager reports it installed while the page loads its pay channels.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // the app's own start may still be signing its guest in: wait until the balance answers for the current user
        idleUntil(() -> PurchaseManager.getInstance().getCoins(UserManager.getInstance().getUserId()) != null);
        // The user id is read after the wait, so it names the user whose balance was just fetched.
        long userId = UserManager.getInstance().getUserId();
        // The order count taken here locates the new order at index orders, however many orders
        // earlier tests left, e.g. 4 existing orders put the new one at index 4.
        int orders = UserService.orders().size();
        int balance = PurchaseManager.getInstance().getCoins(userId).totalAmount;

        // setup() creates, starts and resumes the page; visible() attaches its window so layout
        // and clicks reach the lists.
        Activity page = Robolectric.buildActivity(RechargePlanActivity.class).setup().visible().get();
        RecyclerView plans = page.findViewById(R.id.rv_recharge_plan);
        // the pay channels come in a request of their own
        idleUntil(() -> plans.getAdapter().getItemCount() > 0
                && ((RecyclerView) page.findViewById(R.id.rv_pay_way)).getAdapter().getItemCount() > 0);
        // No plan or channel row is clicked first, so the pay button uses whatever the page
        // selected by default.
        page.findViewById(R.id.btn_pay).performClick();
        // The order list is read only after this toast, the last visible step of the pay attempt.
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Exactly one order is added by the click.
        assertEquals(orders + 1, UserService.orders().size());
        Map<String, Object> order = UserService.orders().get(orders);
        assertEquals(userId, order.get("userId"));
        assertEquals(false, order.get("paid"));
        // the plan selected by default, the first of the plan list (首充特惠), at its own price
        assertEquals(600, order.get("payAmount"));
        // The order carries the plan's 600 credits plus a 300 gift for a pay amount of 600.
        assertEquals(600, order.get("credits"));
        assertEquals(300, order.get("creditsGift"));
        // Because the order stays unpaid, neither the credits nor the gift reach the balance.
        assertEquals(balance, PurchaseManager.getInstance().getCoins(userId).totalAmount);

        // the special plan comes first, selected: its gift badge is orange with white words; another plan picked, it turns white with grey words
        assertBadge(plans, true, 0xFFFF6A3D, 0xFFFFFFFF);
        assertEquals("送300书币", ((TextView) plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_recharge_tip)).getText().toString());
        // getChildAt(1) is the second laid-out row, the plan right after the special one.
        plans.getChildAt(1).performClick();
        // The badge can be null while rows rebind after the click, so the wait checks for null
        // before reading its state.
        idleUntil(() -> badge(plans) != null && !badge(plans).isSelected());
        assertBadge(plans, false, 0xFFFFFFFF, 0x66000000);
    }

    /** The special plan's gift badge, once the list is laid out. */
    private static TextView badge(RecyclerView plans) {
        // findViewHolderForAdapterPosition returns null while position 0 is not laid out, which
        // badge passes on as null.
        RecyclerView.ViewHolder special = plans.findViewHolderForAdapterPosition(0);
        return special == null ? null : special.itemView.findViewById(R.id.credit_gift_amount);
    }

    private static void assertBadge(RecyclerView plans, boolean selected, int fill, int words) {
        TextView badge = badge(plans);
        assertEquals(selected, badge.isSelected());
        // getCurrent() resolves the background to the drawable for the badge's present state,
        // which must be a GradientDrawable or the cast fails.
        assertEquals(fill, ((GradientDrawable) badge.getBackground().getCurrent()).getColor().getDefaultColor());
        assertEquals(words, badge.getCurrentTextColor());
    }

    @Test
    public void coinsBuyChaptersThenHistoryListsTheBook() throws Exception {
        // the guest of this device is one account on the server in every test, which may own these chapters: a new user buys them
        long userId = UserTestSupport.signIn("13700003102");
        // Chapters 7003 and 7004 of book 7 are bought together in one call.
        long[] chapters = {7003, 7004};
        // Before any credits are set for this new user, a purchase at price 20 is refused and both
        // chapters still need buying.
        PurchaseResult refused = PurchaseManager.buyChapters(7, chapters, 20, false);
        assertFalse(refused.success);
        assertTrue(PurchaseManager.getInstance().needBuyChapters(userId, 7, chapters));

        // 50 credits are set on the server for this user.
        UserService.setCredits(userId, 50);
        // the server takes its own price: one sent below it buys nothing and is answered with it
        PurchaseResult underpriced = PurchaseManager.buyChapters(7, chapters, 0, false);
        assertFalse(underpriced.success);
        // The refusal carries the server's price, 20, not the 0 that was sent.
        assertEquals(20, underpriced.serverPrice);
        PurchaseResult bought = PurchaseManager.buyChapters(7, chapters, 20, false);
        assertTrue(bought.success);
        // One charge of 20 covers both chapters: 50 - 20 = 30.
        assertEquals(30, bought.remainingCredits);
        assertFalse(PurchaseManager.getInstance().needBuyChapters(userId, 7, chapters));
        // bought already, they are not sold again: nothing is charged
        PurchaseResult again = PurchaseManager.buyChapters(7, chapters, 20, false);
        assertFalse(again.success);
        // The second attempt is refused and the balance stays 30, so nothing was charged.
        assertEquals(30, again.remainingCredits);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // open only starts an intent from the host; the next line captures it and builds the
        // TitleActivity it names.
        PurchasedBookFragment.open(host, "已购买");
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity history = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        // This wait is the test's last check: it passes only once the history list holds more than
        // one item.
        idleUntil(() -> {
            RecyclerView list = history.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
    }
}
