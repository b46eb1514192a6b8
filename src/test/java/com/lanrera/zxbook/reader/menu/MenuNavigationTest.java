/*
 * Drives a local text book through the reading menu under Robolectric and checks where each route
 * leaves the reader's position. Each test opens the reader, taps mid-page to raise the menu and
 * clicks one of its items. For the catalog item, the intent the reader asked to start is used to
 * build a ReaderCatalogActivity by hand. The intent that catalog then starts is handed back to the
 * reader through newIntent, and frames() lets the reader redraw before the position is checked.
 * page() waits for the catalog's tab lists, which fill off the main thread, while the
 * progress-panel tests stay inside the reader activity.
 */
package com.lanrera.zxbook.reader.menu;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static com.lanrera.zxbook.reader.menu.SettingMenuJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.catalog.ReaderCatalogActivity;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.UserTestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The reading menu's ways through the book: the catalog, the bookmark list and the progress panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuNavigationTest extends ReaderTestBase {
    @Test
    public void catalogJumpsToTheChapterTapped() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        Book2 book = reader(controller).getBook();
        // x 540 is half the 1080 px screen width (360dp at xxhdpi's factor of 3), so this tap
        // lands mid-page; the menu item clicks that follow depend on it.
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_catalog).performClick();
        // The reader's start-for-result request is only recorded by its shadow, so the catalog is
        // built and run from that recorded intent here.
        ActivityController<ReaderCatalogActivity> catalogController = Robolectric.buildActivity(ReaderCatalogActivity.class,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent).setup().visible().windowFocusChanged(true);
        ReaderCatalogActivity catalog = catalogController.get();
        // In this pager tab 2 holds the chapter list; the test book gives three rows, so position
        // 2 is the same chapter as getChapters().get(2) in the final check.
        RecyclerView list = page(catalog, 2);
        assertEquals(3, list.getAdapter().getItemCount());
        // the catalog slides in; the chapter's row, tapped where it shows, opens it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReaderActivityTest.tapOn(list.getLayoutManager().findViewByPosition(2));
        // Tapping a chapter row finishes the catalog and starts the reader again. That started
        // intent is delivered to the reader that is already open through newIntent, and frames()
        // lets it lay out the chosen chapter.
        Intent next = shadowOf(catalog).getNextStartedActivity();
        assertTrue(catalog.isFinishing());
        catalogController.close();
        controller.newIntent(next);
        frames(controller);
        assertEquals(book.getChapters().get(2).getChapterId(), reader(controller).getCurrentPosition().chapterId);
    }

    @Test
    public void bookmarkListJumpsToTheBookmark() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        // Two taps at x 1000, near the right edge, turn pages forward before the position to be
        // marked is read.
        tap(controller, 1000);
        tap(controller, 1000);
        ReadPosition marked = reader.getCurrentPosition();
        tap(controller, 540);
        // With the menu up, the bookmark item marks the current position, which ReaderMenuTest
        // checks in detail.
        controller.get().findViewById(R.id.ll_book_mark).performClick();
        frames(controller);
        // Two more turns move away from the marked page, so only the jump from the bookmark list
        // can bring the reader back to it.
        tap(controller, 1000);
        tap(controller, 1000);
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_catalog).performClick();
        ActivityController<ReaderCatalogActivity> catalogController = Robolectric.buildActivity(ReaderCatalogActivity.class,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent).setup().visible();
        ReaderCatalogActivity catalog = catalogController.get();
        // Tab 0 is the bookmark list; its single row is the one bookmark added above.
        RecyclerView list = page(catalog, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        catalogController.close();
        controller.newIntent(shadowOf(catalog).getNextStartedActivity());
        frames(controller);
        // Both the chapter and the paragraph must match, so a jump to the right chapter but the
        // wrong page still fails.
        assertEquals(marked.chapterId, reader.getCurrentPosition().chapterId);
        assertEquals(marked.paragraphIndex, reader.getCurrentPosition().paragraphIndex);
    }

    @Test
    public void bookmarkListLongPressDeletesTheBookmark() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        // No pages are turned first, so the bookmark is added at the position where reading
        // starts.
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_book_mark).performClick();
        frames(controller);
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_catalog).performClick();
        ReaderCatalogActivity catalog = Robolectric.buildActivity(ReaderCatalogActivity.class,
                shadowOf(controller.get()).getNextStartedActivityForResult().intent).setup().visible().get();
        RecyclerView list = page(catalog, 0);
        // a long press on the bookmark offers its deletion, by a word the dialog shows
        row(list, 0).performLongClick();
        // The long press opens a dialog; its delete view is checked by its fixed label before it
        // is clicked.
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
        assertEquals("删除书签", delete.getText().toString());
        delete.performClick();
        // the list has none left
        UserTestSupport.idleUntil(() -> UserTestSupport.withText(catalog.getWindow().getDecorView(), "暂无书签") != null);
    }

    @Test
    public void progressPanelStepsChaptersAndSeeks() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        Book2 book = reader.getBook();
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_progress).performClick();
        frames(controller);
        ProgressMenu progress = controller.get().findViewById(R.id.progress_menu);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // From chapter 0 the next-chapter item moves to chapter 1, and the panel's title follows
        // the new chapter.
        progress.findViewById(R.id.tv_next_chapter).performClick();
        frames(controller);
        assertEquals(book.getChapters().get(1).getChapterId(), reader.getCurrentPosition().chapterId);
        assertEquals("第2章 山路", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());
        progress.findViewById(R.id.tv_previous_chapter).performClick();
        frames(controller);
        assertEquals(book.getChapters().get(0).getChapterId(), reader.getCurrentPosition().chapterId);
        SeekBar bar = progress.findViewById(R.id.sb_progress);
        // setProgress does not call the SeekBar's touch callbacks, so onStopTrackingTouch is
        // invoked directly to make the release jump happen. Here each bar step is one chapter, so
        // progress 2 lands on chapter index 2.
        bar.setProgress(2);
        progress.onStopTrackingTouch(bar);
        frames(controller);
        assertEquals(book.getChapters().get(2).getChapterId(), reader.getCurrentPosition().chapterId);
    }

    @Test
    public void progressBarDraggedToTheStartPreviewsTheFirstChapter() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_progress).performClick();
        frames(controller);
        ProgressMenu progress = controller.get().findViewById(R.id.progress_menu);
        SeekBar bar = progress.findViewById(R.id.sb_progress);
        TextView title = progress.findViewById(R.id.tv_title);
        // Only setProgress is called, with no touch release, so the title is updated while the bar
        // moves. Progress 2 shows the third chapter's title and 0, the bar's lower end, shows the
        // first chapter's.
        bar.setProgress(2);
        assertEquals("第3章 山路", title.getText().toString());
        bar.setProgress(0);
        assertEquals("第1章 山路", title.getText().toString());
    }

    /** The tab's list once it shows rows (its load runs off the main thread; at most 60 s). */
    private static RecyclerView page(ReaderCatalogActivity catalog, int tab) throws Exception {
        // setCurrentItem makes the pager create the tab's fragment. The loop alternates a 100 ms
        // idle of the main looper with a real 40 ms sleep so the background load can post its
        // rows. It stops once the list has at least one row or after 60 s, and returns null if the
        // page's view never appeared.
        ViewPager pager = catalog.findViewById(R.id.view_pager);
        pager.setCurrentItem(tab);
        long end = System.currentTimeMillis() + 60_000;
        RecyclerView list = null;
        while (System.currentTimeMillis() < end && (list == null || list.getAdapter().getItemCount() == 0)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            Fragment page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(tab);
            list = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recyclerView);
        }
        return list;
    }
}
