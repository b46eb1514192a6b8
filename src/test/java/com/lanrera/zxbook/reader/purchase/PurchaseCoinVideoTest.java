package com.lanrera.zxbook.reader.purchase;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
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
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.UserTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The locked chapter's panel offers a new user short of coins the purchase page's coin video (its title as the server
 * sends it for source purchase_order_page); tapped, it plays the reader's coin-earning reward video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseCoinVideoTest extends ReaderTestBase {
    @Test
    public void coinVideoOfferShowsOnThePanelAndPlaysTheVideo() throws Exception {
        UserTestSupport.freshGuest();
        UserTestSupport.signIn("13600034501"); // a new user: no coins, short of the chapter's 10
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 7L)
                .putExtra("position", ReadPosition.chapterFirstPage(7003)));
        UserTestSupport.idleUntil(() -> "看视频领20书币".equals(offerText(controller)));
        assertEquals("0书币", ((TextView) controller.get().findViewById(R.id.balance_coins)).getText().toString());
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy_more));

        Intent video = shadowOf(app()).getNextStartedActivity();
        while (video != null && !RewardVideoActivity.class.getName().equals(video.getComponent().getClassName())) {
            video = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull(video);
        assertEquals("reader_credit_earn", video.getStringExtra("source"));
        // the ad stand-in plays it to its end and the page closes, back on the reader's panel
        ActivityController<RewardVideoActivity> page = Robolectric.buildActivity(RewardVideoActivity.class, video).setup().visible();
        UserTestSupport.idleUntil(page.get()::isFinishing);
        page.pause().stop().destroy();
        controller.pause().stop().restart().start().resume();
        ReaderActivityTest.frames(controller);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        controller.pause().stop().destroy();
    }

    private static String offerText(ActivityController<ReaderActivity> controller) {
        TextView offer = controller.get().findViewById(R.id.buy_more_text);
        return offer == null ? null : offer.getText().toString();
    }
}
