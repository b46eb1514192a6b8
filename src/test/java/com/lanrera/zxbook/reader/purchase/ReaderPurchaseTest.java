package com.lanrera.zxbook.reader.purchase;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import backend.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Paid chapters: an unbought chapter opens as a preview with the purchase prompt over it, whose buy button buys it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPurchaseTest extends ReaderTestBase {
    @Test
    public void unpaidChapterShowsThePurchasePromptThatBuysIt() throws Exception {
        UserTestSupport.freshGuest();
        UserService.setCredits(UserManager.getInstance().getUserId(), 100);
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("bookId", 1L)
                .putExtra("position", ReadPosition.chapterFirstPage(1003));
        ActivityController<ReaderActivity> controller = open(intent);
        BaseReader reader = reader(controller);
        assertEquals(1003, reader.getCurrentPosition().chapterId);
        PricedBook chapter = (PricedBook) reader.getChapter().currentChapter();
        assertTrue(chapter.isSubscribed());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());

        // with coins enough, the panel's buy button, tapped where it shows, buys the chapter and opens its text
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.buy));
        assertEquals(View.GONE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        assertEquals(90, PurchaseManager.getInstance().getCoins(UserManager.getInstance().getUserId()).totalAmount);
        controller.pause().stop().destroy();
    }
}
