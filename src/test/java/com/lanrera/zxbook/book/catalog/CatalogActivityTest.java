/*
 * Opens CatalogActivity for book 1 over the data BookTests.init prepares, and openCatalog waits
 * until all five chapters are in the list. One case checks chapter names and locks, then taps a
 * locked chapter and expects the reader to start there. Another drags from the left edge and
 * expects the screen to finish. A third saves a catalog through BookManager and reads it back from
 * the cache.
 */
package com.lanrera.zxbook.book.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Catalog: a book's chapters from the server, the paid ones locked; a chapter opens the reader there. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
    @Test
    public void chaptersListAndJumpToOne() {
        Application app = BookTests.init();
        RecyclerView list = openCatalog(app).findViewById(R.id.recyclerView);
        ArchAdapter adapter = (ArchAdapter) list.getAdapter();
        assertEquals("第1章 初入", ((ChapterItem) adapter.getItem(0)).getName());
        // The second chapter is free and the third must be bought.
        assertEquals(false, ((ChapterItem) adapter.getItem(1)).needBuy());
        assertEquals(true, ((ChapterItem) adapter.getItem(2)).needBuy());

        // The list is measured and laid out by hand so that a view holder exists for position 2
        // before it is clicked. Without a layout, findViewHolderForAdapterPosition can return
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The start is read from the application's shadow. Its "position" extra is a ReadPosition
        // at the third chapter, id 1003, even though that chapter needs buying.
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1003L, ((ReadPosition) read.getSerializableExtra("position")).chapterId);
    }

    @Test
    public void edgeSwipeOverTheChapterCountClosesTheCatalog() {
        CatalogActivity activity = openCatalog(BookTests.init());
        // a finger on the left edge, over the chapter count's row (plain text), drags the page half across
        View row = activity.findViewById(R.id.rl_sort);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // y is the row's vertical middle in window coordinates, matching the root view the events
        // are dispatched to.
        float y = at[1] + row.getHeight() / 2f;
        View window = row.getRootView();
        long t = SystemClock.uptimeMillis();
        // Down at x=2 touches the left edge; the move and the up land at half the window's width,
        // 50 ms apart.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, window.getWidth() / 2f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, window.getWidth() / 2f, y, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void catalogSavedToTheCacheIsReadBack() {
        BookTests.init();
        // as a built-in book keeps its catalog: saved once, then read from the cache
        BookManager.getInstance().saveCatalogCache(77L, "{\"chapters\":[{\"id\":7701,\"name\":\"第1章\"}]}");
        // The cached JSON holds one chapter, which getChaptersIgnoreVolume returns first, with its
        // id 7701.
        CatalogBean catalog = BookManager.getInstance().getCatalogFromCache(77L);
        assertEquals(7701L, catalog.getChaptersIgnoreVolume().get(0).id);
    }

    /** Opens 青云志's catalog and waits for its five chapters. */
    private static CatalogActivity openCatalog(Application app) {
        Intent intent = new Intent(app, CatalogActivity.class).putExtra("bookId", 1L).putExtra("bookName", "青云志")
                .putExtra("chapterId", -1L).putExtra("source", 1);
        CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls until the adapter is set and holds five items, so callers can index items and
        // views straight away.
        BookTests.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        return activity;
    }
}
