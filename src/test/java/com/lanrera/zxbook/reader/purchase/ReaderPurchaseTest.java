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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Paid chapters: an unbought chapter opens as a preview with the purchase prompt over it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPurchaseTest extends ReaderTestBase {
    @Test
    public void unpaidChapterShowsThePurchasePrompt() throws Exception {
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("bookId", 1L)
                .putExtra("position", ReadPosition.chapterFirstPage(1003));
        ActivityController<ReaderActivity> controller = open(intent);
        BaseReader reader = reader(controller);
        assertEquals(1003, reader.getCurrentPosition().chapterId);
        PricedBook chapter = (PricedBook) reader.getChapter().currentChapter();
        assertTrue(chapter.isSubscribed());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.purchaseView).getVisibility());
        controller.pause().stop().destroy();
    }
}
