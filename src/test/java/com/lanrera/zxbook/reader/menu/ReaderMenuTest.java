/*
 * Drives the reading menu of a ReaderActivity opened on the GBK test book from
 * ReaderActivityTest.localTxt, using that class's open, tap, tapOn and frames helpers. Each test
 * first turns pages with right-hand taps. It then works menu views by performClick through click,
 * which runs frames afterwards so that layout and saves settle before the asserts. Settings are
 * checked both in the ReadingConfig singleton and in the SharedPreferences it holds, which prefs
 * reads by reflection. Bookmarks are checked on the open book, then again after the activity is
 * destroyed and reopened with the same intent.
 */
package com.lanrera.zxbook.reader.menu;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.reader.settings.ReaderSettingsDetailActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The reading menu over an open book: settings panel, settings pages, and the bookmark item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderMenuTest extends ReaderTestBase {
    @Test
    public void settingsPanelRelaysTheBookAndSettingsPagesPersist() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        // As in ReaderActivityTest, one right-hand tap moves from chapter one to chapter two, the
        // 200-paragraph chapter, so its page count here is the baseline that the larger font must
        // exceed.
        tap(controller, 1000);
        int pages = reader.getBook().currentChapter().getPages().size();
        // a first tap closes the reader's guide; a tap in the page's middle shows the menu, and a tap on its
        // settings item, where it shows, the settings panel
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.readerView));
        assertTrue(((MenuView) controller.get().findViewById(R.id.menuView)).isShowing());
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.ll_setting));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.setting_menu).getVisibility());

        // The index is read before the clicks, so the check needs no fixed default: two increases
        // must give the start plus 2, so for example 3 becomes 5.
        int size = ReadingConfig.getInstance().getFontSizeIndex();
        click(controller, R.id.iv_font_size_increase);
        click(controller, R.id.iv_font_size_increase);
        assertEquals(size + 2, ReadingConfig.getInstance().getFontSizeIndex());
        // The value must also reach the preferences, or a reopened reader would start with the old
        // size; the default of -1 shows up if the key is missing.
        assertEquals(size + 2, prefs().getInt("font_size_index", -1));
        // a larger font lays the chapter out on more pages
        assertTrue(reader.getBook().currentChapter().getPages().size() > pages);
        click(controller, R.id.ll_night);
        assertTrue(ReadingConfig.getInstance().getTheme() instanceof NightTheme2);

        // the settings page's first item opens its page-turn choices; the third is kept
        click(controller, R.id.tv_more_setting);
        // The started intent is only recorded by Robolectric, so the next screen is built from
        // that intent by hand, and the same is done again for the detail screen.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ReaderSettingsActivity.class.getName(), next.getComponent().getClassName());
        ReaderSettingsActivity settings = Robolectric.buildActivity(ReaderSettingsActivity.class, next).setup().get();
        // Position 0 is the page-turn item; firstItems lays the list out first, because rows exist
        // only after layout.
        firstItems(settings.findViewById(R.id.recycler_view), 0).performClick();
        next = shadowOf(app()).getNextStartedActivity();
        ReaderSettingsDetailActivity detail = Robolectric.buildActivity(ReaderSettingsDetailActivity.class, next).setup().get();
        // Position 2 is the third choice, which must be stored under the name SIMULATION both in
        // memory and in the preferences.
        firstItems(detail.findViewById(R.id.recycler_view), 2).performClick();
        assertEquals("SIMULATION", ReadingConfig.getInstance().getAnimation().name());
        assertEquals("SIMULATION", prefs().getString("animation", null));
        controller.pause().stop().destroy();
    }

    @Test
    public void bookmarkItemAddsTheBookmarkKeptOnReopenAndRemovesIt() throws Exception {
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("path", localTxt().getPath());
        ActivityController<ReaderActivity> controller = open(intent);
        BaseReader reader = reader(controller);
        tap(controller, 1000);
        tap(controller, 1000);
        // Two right-hand taps leave the reader on chapter two's second page; the paragraph that
        // page starts at is what the bookmark must record.
        int paragraph = reader.getCurrentPosition().paragraphIndex;
        // A tap at x 540, the middle of the 1080-px width, is the menu tap rather than a page turn
        // like tap(1000) or tap(50).
        tap(controller, 540);
        click(controller, R.id.ll_book_mark);
        Book2 book = reader.getBook();
        assertEquals(1, book.getBookmarks().size());
        assertEquals(paragraph, book.getBookmarks().get(0).paragraphIndex);
        // Every paragraph of the test book opens with this sentence, so text taken from the marked
        // page contains it.
        assertTrue(book.getBookmarks().get(0).bookmarkText.contains("他走在山路上"));

        controller.pause().stop().destroy();
        // Reopening with the same intent shows the bookmark was saved, not just held by the
        // destroyed activity's book.
        controller = open(intent);
        reader = reader(controller);
        assertEquals(1, reader.getBook().getBookmarks().size());
        assertTrue(reader.isBookmarked());
        tap(controller, 540);
        // With the page marked, the item's label is the removal wording, and a click on it takes
        // the bookmark off; a third open checks that the removal was saved.
        assertEquals("删除书签", ((android.widget.TextView) controller.get().findViewById(R.id.tv_book_mark)).getText().toString());
        click(controller, R.id.ll_book_mark);
        assertFalse(reader.isBookmarked());
        controller.pause().stop().destroy();
        controller = open(intent);
        assertEquals(0, reader(controller).getBook().getBookmarks().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void pullPastTheThresholdAddsTheBookmarkAndAgainRemovesIt() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        tap(controller, 1000);
        tap(controller, 1000);
        assertFalse(reader.isBookmarked());
        // The first pull marks the current page and the second, on the same page, unmarks it: the
        // pull toggles.
        pullDown(controller);
        assertEquals(1, reader.getBook().getBookmarks().size());
        assertTrue(reader.isBookmarked());
        pullDown(controller);
        assertFalse(reader.isBookmarked());
        controller.pause().stop().destroy();
    }

    /** A finger drawn down the page from y 600 to y 1100, well past the pull's threshold, and lifted. */
    private static void pullDown(ActivityController<ReaderActivity> controller) throws Exception {
        View layout = controller.get().findViewById(R.id.readerContainerLayout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 600, 0));
        // Ten moves, 50 px apart from 650 to 1100, with event times t+65 to t+110 ms, followed by
        // the lift at t+200, keep the times rising as in a real gesture.
        for (int y = 650; y <= 1100; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 540, 1100, 0));
        frames(controller);
    }

    /** The store the config is read from at start (the config outlives the test's application). */
    private static SharedPreferences prefs() throws Exception {
        Field field = ReadingConfig.class.getDeclaredField("prefs");
        field.setAccessible(true);
        return (SharedPreferences) field.get(ReadingConfig.getInstance());
    }

    /**
     * Measuring and laying the list out at exactly 1080x1920 and then idling the main looper makes
     * the layout manager create and bind the visible rows; findViewByPosition returns null for a
     * position that was not laid out.
     */
    private static View firstItems(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void click(ActivityController<ReaderActivity> controller, int id) throws Exception {
        // performClick calls the view's listener directly, with no touch on the screen; frames
        // then waits for the redraw.
        controller.get().findViewById(id).performClick();
        frames(controller);
    }
}
