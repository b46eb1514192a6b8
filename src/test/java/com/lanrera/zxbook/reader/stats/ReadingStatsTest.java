/*
 * Checks ReaderStatsManager's reading time for the day and per reading cycle, and that the
 * reader's events carry the book's type. The first test reads for 10 s of main-looper time, waits
 * for the day's total to grow, then idles past the pause that ends the cycle. The second sets the
 * clock across midnight with ElapsedTimeUtil and calls startReading and stopReading directly,
 * restoring real time at the end. Stats are always queried through the single IO thread and polled
 * up to a 60 s deadline, since they are written asynchronously.
 */
package com.lanrera.zxbook.reader.stats;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.zxbook.base.stat.StatSink;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ElapsedTimeUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The time read in the reader is counted for the day and as a reading cycle that an idle pause ends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingStatsTest extends ReaderTestBase {
    /**
     * One thread shared by every query, so stats are read off the main thread and in the order
     * submitted.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @Test
    public void readingCountsTodaysTimeAndAnIdlePauseEndsTheCycle() throws Exception {
        // a signed-out reader's time is not counted: a guest reads
        UserTestSupport.freshGuest();
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 8L));
        // The reader's progress value is the key that the stats are looked up by.
        long uid = reader(controller).getProgress();
        ReaderStatsManager stats = ReaderStatsManager.getInstance();
        // Time already counted for today is the baseline, so only this session's 10 s is checked.
        long before = io(() -> stats.getTotalReadTimeToday(uid));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Pausing stops the reading, which is then recorded in the background.
        controller.pause();
        // One 60 s deadline bounds both polls below.
        long end = System.currentTimeMillis() + 60_000;
        while (io(() -> stats.getTotalReadTimeToday(uid)) < before + 10_000 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(io(() -> stats.getTotalReadTimeToday(uid)) >= before + 10_000);
        assertTrue(io(() -> stats.getCurrentReadDuration(uid)) >= 10_000);

        // 20 s without reading close the cycle: it is reported and its record dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        while (io(() -> stats.getCurrentReadDuration(uid)) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0L, (long) io(() -> stats.getCurrentReadDuration(uid)));
        controller.stop().destroy();
        // Signs out so the guest does not carry into later tests.
        UserManager.getInstance().logout();
    }

    @Test
    public void aSessionOverMidnightCountsOnlyTheNewDayAndNoneForTheSignedOut() throws Exception {
        long uid = 770077;
        PaidOnlineBook book = new PaidOnlineBook(8L);
        // Marks the book as opened, as stopReading would find it in the reader.
        book.setOpenTime(1);
        ReaderStatsManager stats = ReaderStatsManager.getInstance();
        LocalDateTime midnight = LocalDateTime.of(2031, 3, 5, 0, 0);
        // the app's start may still be fetching its config, which sets the clock to the server's time
        Field configTasks = ConfigManager.class.getDeclaredField("mExecutor");
        configTasks.setAccessible(true);
        ((ExecutorService) configTasks.get(ConfigManager.getInstance())).submit(() -> { }).get();
        try {
            // The first session runs from 40 s before midnight to 30 s after: 70 s in all, of
            // which only the 30 s after midnight falls on the new day.
            at(midnight.minusSeconds(40));
            stats.startReading();
            at(midnight.plusSeconds(30));
            stats.stopReading(uid, book, false);
            // The second session, 20 s long, ends for id -1, the signed-out user, and must add
            // nothing to anyone.
            stats.startReading();
            at(midnight.plusSeconds(50));
            stats.stopReading(-1, book, false);
            long end = System.currentTimeMillis() + 60_000;
            while (io(() -> stats.getTotalReadTimeToday(uid)) == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // 30 s of the new day, not the 70 s of the session nor the 20 s of the signed-out one.
            assertEquals(30_000L, (long) io(() -> stats.getTotalReadTimeToday(uid)));
            assertEquals(0L, (long) io(() -> stats.getTotalReadTimeToday(-1)));
        } finally {
            // Puts the clock back to real time even if an assertion fails.
            ElapsedTimeUtil.setElapsedTime(System.currentTimeMillis());
        }
    }

    @Test
    public void theReadersStatsCarryTheBooksType() throws Exception {
        // The sink may be called from threads other than the test's, so the list is safe to add to
        // concurrently.
        List<String> types = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The sink records the type of only the new-chapter events of book 9.
        StatsUtils.addStat(new StatSink() {
            @Override public void onResume(Context context) { }
            @Override public void onPageStart(String pageName) { }
            @Override public void onPageEnd(String pageName) { }
            @Override public void logEvent(String event, String pageName, Map<String, String> extras) {
                if (event.equals("to_new_chapter") && "9".equals(extras.get("book_id"))) {
                    types.add(extras.get("type"));
                }
            }
            @Override public void logEventWithLevel(String event, String pageName, Map<String, String> extras, int level) { }
            @Override public void release(Context context) { }
            @Override public void logEventDelayed(String event, String pageName, Map<String, String> extras) { }
        });
        // book 9's detail gives its type as 1
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 9L));
        // A tap at 1000 turns forward, which raises the new-chapter event.
        ReaderActivityTest.tap(controller, 1000);
        assertFalse(types.isEmpty());
        // Every recorded event carries type "1", not just the first.
        assertEquals(Collections.nCopies(types.size(), "1"), types);
    }

    private static void at(LocalDateTime time) {
        // Sets the app's clock to the given local time in the system zone, as epoch milliseconds.
        ElapsedTimeUtil.setElapsedTime(time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    private static <T> T io(Callable<T> call) throws Exception {
        // Blocks until the query has run on the shared IO thread.
        return IO.submit(call).get();
    }
}
