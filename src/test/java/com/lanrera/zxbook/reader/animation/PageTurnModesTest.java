/*
 * Checks that every page-turn mode moves from the one-page first chapter into the second, on to
 * its next page, and back again, and that auto-read turns pages by itself until it is quit. Each
 * test opens ReaderActivity on the local text book through ReaderActivityTest's helpers and checks
 * the reader's current position after each gesture. turn() picks a tap or drags for the mode, and
 * drag() feeds the reader view a paced series of touch events and then lets its frames draw. The
 * first test sets the animation on the shared ReadingConfig singleton, so it puts the earlier
 * value back when it ends.
 */
package com.lanrera.zxbook.reader.animation;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.menu.AutoReadMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Each page-turn mode turns to the next page and back, across a chapter's end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnModesTest extends ReaderTestBase {
    @Test
    public void eachModeTurnsForwardAndBackAcrossAChapterEnd() throws Exception {
        // ReadingConfig is a process-wide singleton that later tests read too, so the mode in
        // force now is kept for the finally block to restore.
        Animation before = ReadingConfig.getInstance().getAnimation();
        try {
            // The same four-step walk runs for each mode in turn, and each mode gets a freshly
            // opened activity.
            for (Animation mode : new Animation[]{Animation.SLIDE, Animation.SIMULATION, Animation.NONE, Animation.UPDOWN}) {
                ReadingConfig.getInstance().setAnimation(mode);
                ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                        .putExtra("path", localTxt().getPath()));
                BaseReader reader = reader(controller);
                Book2 book = reader.getBook();
                // Chapter ids are read from the loaded book rather than written in, so the
                // position checks follow whatever the book's catalog assigns.
                long first = book.getChapters().get(0).getChapterId();
                long second = book.getChapters().get(1).getChapterId();
                // the first chapter fits one page; the scroll mode turns by a drag up or down, the others by a tap
                turn(controller, mode, true);
                // The first forward turn must cross the chapter boundary and land on the second
                // chapter's first paragraph. The mode name is the assertion message, so a failure
                // names the mode that broke.
                assertEquals(mode.name(), second, reader.getCurrentPosition().chapterId);
                assertEquals(mode.name(), 0, reader.getCurrentPosition().paragraphIndex);
                turn(controller, mode, true);
                // After a second forward turn the page starts past paragraph 0. Only "greater than
                // 0" is checked, because where the page breaks depends on the layout.
                int next = reader.getCurrentPosition().paragraphIndex;
                assertTrue(mode.name(), next > 0);
                turn(controller, mode, false);
                // One step back returns to the second chapter's opening page, and the next step
                // back crosses into the first chapter.
                assertEquals(mode.name(), 0, reader.getCurrentPosition().paragraphIndex);
                turn(controller, mode, false);
                assertEquals(mode.name(), first, reader.getCurrentPosition().chapterId);
                // The activity is torn down before the next mode opens its own, so two readers
                // never run at once.
                controller.pause().stop().destroy();
            }
        } finally {
            // This runs even when an assertion fails part-way through the loop, so a failure never
            // leaves a non-default mode behind for other tests.
            ReadingConfig.getInstance().setAnimation(before);
        }
    }

    @Test
    public void autoReadTurnsOnItsOwnAtTheChosenSpeedUntilQuit() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        // This is the same tap turn() makes to go forward in the tap modes. The second tap is at
        // 540, half the 1080-pixel width that 360dp gives at xxhdpi's 3x density. Then the clicks
        // on the reader panel and the auto-page entry switch auto-read on.
        tap(controller, 1000);
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_reader).performClick();
        frames(controller);
        controller.get().findViewById(R.id.fl_auto_page).performClick();
        assertTrue(ReadingConfig.getInstance().isAutoRead());
        // the fastest speed sweeps a page in 5 s
        AutoReadMenu menu = controller.get().findViewById(R.id.auto_read_menu);
        SeekBar speed = menu.findViewById(R.id.sb_speed);
        // Setting the progress alone doesn't store the speed. The menu only writes it to
        // ReadingConfig in onStopTrackingTouch, so that callback is called by hand, as a finished
        // seek-bar drag would call it.
        speed.setProgress(100);
        menu.onStopTrackingTouch(speed);
        assertEquals(100, ReadingConfig.getInstance().getAutoReadSpeed());
        frames(controller);
        // One batch of frames is not yet a full sweep, so the position must still be on the
        // chapter's first paragraph.
        assertEquals(0, reader.getCurrentPosition().paragraphIndex);
        for (int i = 0; i < 4; i++) {
            frames(controller);
        }
        // By the end of the next four batches a sweep has finished and moved the reader past
        // paragraph 0.
        assertTrue(reader.getCurrentPosition().paragraphIndex > 0);
        // quitting stops the sweeps (one past its half ends on the next page)
        menu.findViewById(R.id.tv_quit).performClick();
        assertFalse(ReadingConfig.getInstance().isAutoRead());
        frames(controller);
        // The position is taken one batch after quitting, because a sweep already past its half
        // still finishes onto the next page. From then on it must not change.
        int stopped = reader.getCurrentPosition().paragraphIndex;
        for (int i = 0; i < 4; i++) {
            frames(controller);
        }
        assertEquals(stopped, reader.getCurrentPosition().paragraphIndex);
    }

    private static void turn(ActivityController<ReaderActivity> controller, Animation mode, boolean forward) throws Exception {
        // Every mode except UPDOWN turns by a tap: 1000 goes forward and 50 goes back.
        if (mode != Animation.UPDOWN) {
            tap(controller, forward ? 1000 : 50);
        } else if (forward) {
            // The scroll mode goes forward by dragging 1200 pixels up, from y 1500 to y 300.
            drag(controller, 1500, 300);
        } else {
            // Going back in the scroll mode takes two downward drags of that same 1200 pixels, not
            // one.
            drag(controller, 300, 1500);
            drag(controller, 300, 1500);
        }
    }

    /** A slow vertical drag from y0 to y1 on the reader view's middle, then the frames it draws. */
    private static void drag(ActivityController<ReaderActivity> controller, float y0, float y1) throws Exception {
        View view = controller.get().findViewById(R.id.readerView);
        // All events share this down time. Their event times are spaced by hand, so the gesture
        // reads as a slow drag and not a fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, y0, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves, 20 ms apart, each a further twentieth of the distance. For 1500 to 300
            // each step is -60 pixels: move 10 is at y 900 and t+200, and move 20 ends exactly on
            // y1 at t+400.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 540, y0 + (y1 - y0) * i / 20, 0));
        }
        // The finger lifts 40 ms after the last move, at y1. Since the last move already reached
        // y1, the up event adds no jump that could read as velocity.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 540, y1, 0));
        // Frames are run so the scroll settles before the caller reads the position.
        frames(controller);
    }

}
