/*
 * Opens BookDetailActivity for book 1 against the test backend, after the start-up config has
 * arrived, and checks the texts filled in from the server. It then taps add-to-shelf and waits for
 * the label to change. Finally it taps read and expects ReaderActivity as the next started
 * activity.
 */
package com.lanrera.zxbook.book.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Book detail: info, chapter count and batch discount from the server, add to shelf (the button turns to "in shelf"), read. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {
    @Test
    public void detailShowsBookAddsToShelfAndReads() {
        Application app = BookTests.init();
        // the start's config fetch brings the batch discount tiers the detail shows
        BookTests.until(() -> Config.BATCH_DISCOUNT.getValue() != null);
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("bookId", 1L).putExtra("source", "test");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().visible().get();
        TextView count = activity.findViewById(R.id.tv_catalog_count);
        // A non-empty chapter count marks that the server's answer has been shown; the name,
        // author and discount are checked only after it.
        BookTests.until(() -> count.getText().length() > 0);
        assertEquals("青云志", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("林清风", ((TextView) activity.findViewById(R.id.tv_author)).getText().toString());
        assertEquals("共5章", count.getText().toString());
        // a book sold by chapter shows the best batch discount of the server's tiers
        assertEquals("8折", ((TextView) activity.findViewById(R.id.tv_download_tip)).getText().toString());

        // the bottom bar's buttons, tapped where they show
        ReaderActivityTest.tapOn(activity.findViewById(R.id.ll_add_shelf));
        TextView shelf = activity.findViewById(R.id.tv_add_shelf);
        // The label is polled, so it may change some time after the tap returns.
        BookTests.until(() -> "已在书架".contentEquals(shelf.getText()));

        ReaderActivityTest.tapOn(activity.findViewById(R.id.tv_read));
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
    }
}
