/*
 * Signs in a new user with no coins, opens book 7 at chapter 7003 and steps past the welfare panel
 * to the chapter's purchase panel, whose coin-video offer it taps. The reward-video intent is
 * picked from the app's started activities and replayed into RewardVideoActivity. Once that page
 * finishes, the reader is brought back to the front before the page is destroyed; the test then
 * waits for the toast and the panel's balance, and checks that the server's balance rose by 20.
 */
package com.lanrera.zxbook.reader.purchase;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The locked chapter's panel offers a new user short of coins the purchase page's coin video (its title as the server
 * sends it for source purchase_order_page); tapped, it plays the reader's coin-earning reward video, whose end credits
 * the source's coins: the server's balance, the toast and the panel's balance show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseCoinVideoTest extends ReaderTestBase {
    @Test
    public void coinVideoOfferShowsOnThePanelAndPlaysTheVideo() throws Exception {
        UserTestSupport.freshGuest();
        long uid = UserTestSupport.signIn("13600034501"); // a new user: no coins, short of the chapter's 10
        // The balance is read from the server rather than assumed to be zero, so every later check
        // adds 20 to whatever it holds.
        int before = PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount;
        ActivityController<ReaderActivity> controller = ReaderPurchaseTest.openAt(7, 7003);
        // a new user with no coins is first offered 首充: 跳过 shows the chapter's own panel
        PurchaseChapterWelfareView welfare = ReaderWelfareTest.welfarePanel(controller);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, welfare.findViewById(R.id.ignore));
        // The offer text is bound after a background fetch, so the test waits for the exact text;
        // offerText gives null while the view is not yet there.
        UserTestSupport.idleUntil(() -> "看视频领20书币".equals(offerText(controller)));
        assertEquals("0书币", ((TextView) controller.get().findViewById(R.id.balance_coins)).getText().toString());
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy_more));

        Intent video = shadowOf(app()).getNextStartedActivity();
        // Other activities may be started along the way, so started intents are drained in order
        // until the reward video's; video ends as null if none matches, which the next assertion
        // catches.
        while (video != null && !RewardVideoActivity.class.getName().equals(video.getComponent().getClassName())) {
            video = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull(video);
        // The video is started with the reader's coin-earning source, not the purchase page's, as
        // the class comment says.
        assertEquals("reader_credit_earn", video.getStringExtra("source"));
        // the ad stand-in plays it to its end and the page closes, back on the reader's panel, which shows the coins credited
        ActivityController<RewardVideoActivity> page = Robolectric.buildActivity(RewardVideoActivity.class, video).setup().visible();
        UserTestSupport.idleUntil(page.get()::isFinishing);
        // as on a device, the reader is back in front before the finished page is destroyed (which reports the video's end)
        controller.pause().stop().restart().start().resume();
        page.pause().stop().destroy();
        // The toast and the panel's balance must both show before + 20; with before at 0 that is
        // 余额：20书币 and 20书币.
        UserTestSupport.idleUntil(() -> ("余额：" + (before + 20) + "书币").equals(ShadowToast.getTextOfLatestToast())
                && ((before + 20) + "书币").equals(((TextView) controller.get().findViewById(R.id.balance_coins)).getText().toString()));
        ReaderActivityTest.frames(controller);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        // the server's balance went up by the purchase page's 20 coins
        assertEquals(before + 20, PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount);
        controller.pause().stop().destroy();
    }

    private static String offerText(ActivityController<ReaderActivity> controller) {
        TextView offer = controller.get().findViewById(R.id.buy_more_text);
        // Null while the panel is not bound yet, so the wait's condition is simply false instead
        // of throwing.
        return offer == null ? null : offer.getText().toString();
    }
}
