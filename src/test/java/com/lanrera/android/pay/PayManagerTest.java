/*
 * Tests that PayManager passes an order to the handler registered for its pay type and reports
 * failure as a PayException. The Alipay order fails at once with result status 4000, and an
 * unregistered type is refused. The WeChat order blocks its caller, so it runs on its own thread.
 * Meanwhile the test opens the started WxPayActivity and sends it through pause and resume with no
 * answer. A latch then waits for the payer thread to end with a PayException.
 */
package com.lanrera.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.pay.ali.AliPayHandler;
import com.lanrera.android.pay.ali.AliPayParams;
import com.lanrera.android.pay.wx.WxPayActivity;
import com.lanrera.android.pay.wx.WxPayHandler;
import com.lanrera.android.pay.wx.WxPayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** PayManager hands an order to the handler of its pay type; no payment completes here, so each ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    @Test
    public void alipayOrderEndsUnpaidAndAnUnknownTypeIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Handlers register on the singleton, so this one stays registered for later tests in the
        // same JVM.
        PayManager.getInstance().addHandler(new AliPayHandler());

        try {
            PayManager.getInstance().pay(activity, AliPayHandler.PAY_TYPE, new AliPayParams("order_no=1"));
            // Reaching here means pay returned normally, which counts as a wrongly completed
            // payment.
            throw new AssertionError("paid");
        } catch (PayException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("resultStatus = 4000"));
        }
        try {
            PayManager.getInstance().pay(activity, "UnknownPay", new AliPayParams("order_no=1"));
            throw new AssertionError("paid");
        } catch (PayException e) {
            assertEquals("payHandler == null", e.getMessage());
        }
    }

    @Test
    public void wechatOrderComingBackWithoutAnAnswerIsCancelled() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxPayHandler.getInstance().setAppId("wx-test");
        PayManager.getInstance().addHandler(WxPayHandler.getInstance());
        final AtomicReference<Throwable> outcome = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // pay waits for the outcome, so it runs here while the test thread finds and drives
        // WxPayActivity. Any throwable is kept in outcome, and the latch is always counted down.
        Thread payer = new Thread(() -> {
            try {
                PayManager.getInstance().pay(activity, WxPayHandler.PAY_TYPE,
                        new WxPayParams("wx-test", "partner", "prepay-1", "nonce", "1765584000", "Sign=WXPay", "sign", ""));
            } catch (Throwable t) {
                outcome.set(t);
            }
            done.countDown();
        });
        payer.start();

        Intent started = null;
        // Polls up to 100 times at 20 ms for the activity that pay starts.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(WxPayActivity.class.getName(), started.getComponent().getClassName());
        // the user leaves for WeChat and comes back with no answer
        ActivityController<WxPayActivity> controller = Robolectric.buildActivity(WxPayActivity.class, started).setup();
        // Pausing and then resuming with no result delivered is how the return without an answer
        // comes about. The handler then fails the payment and finishes the activity.
        controller.pause().resume();

        // Waits five seconds for the payer thread; false means pay never returned.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof PayException);
        assertTrue(controller.get().isFinishing());
    }
}
