/*
 * Opens online book 3 and taps forward at most twelve times, until the reader starts an activity
 * for a result. It checks the request, then replays its intent into ReadRecommendActivity. That
 * activity fills its recommendation list asynchronously, so the main looper is pumped until the
 * adapter is set; then the finished-book text, the visible recommendation block and a list of one
 * to four items are checked.
 */
package com.lanrera.zxbook.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Paging past an online book's last page opens the recommendations, their list from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadRecommendTest extends ReaderTestBase {
    @Test
    public void pagingPastTheLastPageOpensRecommendations() throws Exception {
        ActivityController<ReaderActivity> reader = ReaderActivityTest.open(
                new Intent(ReaderActivityTest.app(), ReaderActivity.class).putExtra("bookId", 3L));
        ShadowActivity.IntentForResult next = null;
        // Twelve taps bound the paging; the loop stops at the first started activity, and next
        // stays null if none is started.
        for (int i = 0; i < 12 && next == null; i++) {
            // x = 1000 px lies near the right edge of the 1080 px wide screen (360 dp at xxhdpi's
            // factor of 3), where a tap pages forward.
            ReaderActivityTest.tap(reader, 1000);
            next = shadowOf(reader.get()).getNextStartedActivityForResult();
        }
        // started from the last chapter, for the result the reader waits on
        assertNotNull(next);
        // The request code has the same value as the chapter the reader stands on when it starts
        // the page.
        assertEquals(3005, next.requestCode);
        assertEquals(3005, ReaderActivityTest.reader(reader).getCurrentPosition().chapterId);
        ActivityController<ReadRecommendActivity> controller = Robolectric.buildActivity(ReadRecommendActivity.class, next.intent).setup().visible();
        ReadRecommendActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.listview_recommend);
        // The adapter is set only once the backend's answer arrives; until then, for at most 60 s,
        // the looper is idled 100 ms at a time with a short real sleep for background threads.
        for (long end = System.currentTimeMillis() + 60_000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        assertEquals("这本书已经读完啦", ((TextView) activity.findViewById(R.id.tv_main_info)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recommend_book).getVisibility());
        assertTrue(list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() <= 4);
        controller.pause().stop().destroy();
    }
}
