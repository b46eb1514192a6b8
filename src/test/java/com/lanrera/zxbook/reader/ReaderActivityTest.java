package com.lanrera.zxbook.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.zxbook.InitHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.textmodel.TextContent;
import com.lanrera.zxbook.reader.paint.TextReadPage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;
import org.geometerplus.zlibrary.text.view.ZLTextElementArea;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Opening a book and paging through it: an online book from the backend and a local TXT, progress kept on reopen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest extends ReaderTestBase {
    @Test
    public void onlineBookTurnsAcrossChaptersAndReopensWhereLeft() throws Exception {
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("bookId", 5L);
        ActivityController<ReaderActivity> controller = open(intent);
        BaseReader reader = reader(controller);
        assertEquals(5001, reader.getCurrentPosition().chapterId);
        assertFalse(reader.getCurrentPage().isEmpty());

        // each chapter of the stand-in book fits one page: a tap on the right goes to the next chapter
        tap(controller, 1000);
        assertEquals(5002, reader.getCurrentPosition().chapterId);
        tap(controller, 1000);
        assertEquals(5003, reader.getCurrentPosition().chapterId);
        // a tap on the left goes back to the previous chapter's last page
        tap(controller, 50);
        assertEquals(5002, reader.getCurrentPosition().chapterId);

        controller.pause().stop().destroy();
        controller = open(intent);
        assertEquals(5002, reader(controller).getCurrentPosition().chapterId);
        controller.pause().stop().destroy();
    }

    @Test
    public void localTxtSplitsChaptersPagesAndReopensWhereLeft() throws Exception {
        File file = localTxt();
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("path", file.getPath());
        ActivityController<ReaderActivity> controller = open(intent);
        BaseReader reader = reader(controller);
        Book2 book = reader.getBook();
        assertEquals("山路", book.getName());
        assertEquals(3, book.getChapters().size());
        assertEquals("第2章 山路", book.getChapters().get(1).getChapterName());

        tap(controller, 1000);
        ReadPosition chapterTwo = reader.getCurrentPosition();
        assertEquals(book.getChapters().get(1).getChapterId(), chapterTwo.chapterId);
        assertEquals(0, chapterTwo.paragraphIndex);
        tap(controller, 1000);
        tap(controller, 1000);
        ReadPosition third = reader.getCurrentPosition();
        assertEquals(chapterTwo.chapterId, third.chapterId);
        assertTrue(third.paragraphIndex > 0);
        tap(controller, 1000);
        tap(controller, 50);
        assertEquals(third.paragraphIndex, reader.getCurrentPosition().paragraphIndex);

        controller.pause().stop().destroy();
        controller = open(intent);
        ReadPosition reopened = reader(controller).getCurrentPosition();
        controller.pause().stop().destroy();
        assertEquals(third.chapterId, reopened.chapterId);
        assertEquals(third.paragraphIndex, reopened.paragraphIndex);
    }

    @Test
    public void localUtf8ChapterLongerThanOneReadKeepsItsCharacters() throws Exception {
        // the first of twelve chapters is about 80 KB of UTF-8, more than one 64 KB read of the file
        File file = new File(app().getFilesDir(), "长夜.txt");
        StringBuilder text = new StringBuilder("第1章 长夜\n");
        for (int p = 1; p <= 1200; p++) {
            text.append("　　夜很长，他沿着河岸一直走到了天亮。第").append(p).append("段。\n");
        }
        for (int chapter = 2; chapter <= 12; chapter++) {
            text.append("第").append(chapter).append("章 天明\n");
            for (int p = 0; p < 20; p++) {
                text.append("　　天终于亮了，河面上起了一层薄雾。\n");
            }
        }
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("path", file.getPath()));
        Book2 book = reader(controller).getBook();
        assertEquals("第1章 长夜", book.getChapters().get(0).getChapterName());
        ZLTextModel model = ((TextContent) book.getChapters().get(0)).getModel();
        ReadPosition end = new ReadPosition();
        end.paragraphIndex = model.getParagraphsNumber() - 1;
        end.elementIndex = Integer.MAX_VALUE;
        TextBuildTraverser traverser = new TextBuildTraverser(model);
        traverser.traverse(new ReadPosition(), end);
        String chapterText = traverser.getText();
        assertTrue(chapterText.contains("第1200段"));
        assertFalse(chapterText.contains("\uFFFD"));
        controller.pause().stop().destroy();
    }

    @Test
    public void onlineBookCoverPageKeepsItsTitleLineWhereItIsDrawn() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 5L)
                .putExtra("position", ReadPosition.chapterFirstPage(0L)));
        BaseReader reader = reader(controller);
        assertEquals(0, reader.getCurrentPosition().chapterId);
        Field field = TextReadPage.class.getDeclaredField("mPage");
        field.setAccessible(true);
        List<Rect> rects = null;
        for (ZLTextElementArea area : ((ZLTextPage) field.get(reader.getCurrentPage())).TextElementMap.areas()) {
            if (area.Element instanceof ZLTextCoverElement) {
                rects = ((ZLTextCoverElement) area.Element).getRectList();
            }
        }
        // the title's line, then the author's under it, each centred on the page below the cover image
        assertEquals(2, rects.size());
        Rect title = rects.get(0);
        Rect author = rects.get(1);
        assertTrue(title.toString(), title.top > 0 && title.bottom <= author.top);
        assertTrue(title.toString(), title.left < 540 && 540 < title.right);
        controller.pause().stop().destroy();
    }

    /** A GBK TXT of three chapters headed "第N章 山路", the second long enough for several pages. */
    public static File localTxt() throws Exception {
        File file = new File(app().getFilesDir(), "山路.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 山路\n");
            for (int p = 0; p < (chapter == 2 ? 200 : 3); p++) {
                text.append("　　他走在山路上，天色渐渐暗了下来，远处传来几声鸟鸣。第").append(p).append("段。\n");
            }
        }
        Files.write(file.toPath(), text.toString().getBytes("GBK"));
        return file;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The readers open() started in this test. */
    private static final List<ActivityController<ReaderActivity>> opened = new ArrayList<>();

    /** Starts the reader as the app does once consent and storage are granted, on the test classes' 1080x1920 screen. */
    public static ActivityController<ReaderActivity> open(Intent intent) throws Exception {
        ActivityController<ReaderActivity> controller = start(intent);
        frames(controller);
        return controller;
    }

    /** Starts the reader as open() does, not waiting for its book: closeOpenReaders() closes it. */
    public static ActivityController<ReaderActivity> start(Intent intent) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app());
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup().visible();
        opened.add(controller);
        return controller;
    }

    /** Closes the readers that open() started and the test left open: each class that opens one calls it after each test. */
    public static void closeOpenReaders() {
        for (ActivityController<ReaderActivity> left : opened) {
            if (!left.get().isDestroyed()) {
                left.close();
            }
        }
        opened.clear();
    }

    public static BaseReader reader(ActivityController<ReaderActivity> controller) throws Exception {
        Field field = ReaderActivity.class.getDeclaredField("reader");
        field.setAccessible(true);
        return (BaseReader) field.get(controller.get());
    }

    /** A tap at x on the reader view's middle height, then the frames its page turn draws. */
    public static void tap(ActivityController<ReaderActivity> controller, float x) throws Exception {
        View view = controller.get().findViewById(R.id.readerView);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1000, 0));
        frames(controller);
    }

    /** A finger's tap on the screen at the middle of where the view shows: it reaches whatever lies on top there. */
    public static void tapOn(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tap on the reader's screen, then the frames it draws. */
    public static void tapOn(ActivityController<ReaderActivity> controller, View view) throws Exception {
        tapOn(view);
        frames(controller);
    }

    /**
     * Holds a finger on the page's first word at x 400 past the long-press timeout, then lifts it: the word is selected.
     * (How far down the text starts depends on the font and spacing, which the config keeps from earlier tests.)
     */
    public static void longPress(ActivityController<ReaderActivity> controller) throws Exception {
        View view = controller.get().findViewById(R.id.readerView);
        int y = 300;
        while (y < 1900 && reader(controller).getCurrentPage().getElementAt(400, y).isIncomplete()) {
            y += 10;
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 400, y, 0));
        frames(controller);
    }

    /**
     * Draws the screen and runs the main looper until the reader has a page, no load on its thread is running and the
     * screen was drawn since (a page lays its text out, where a long press finds its words, only when it is drawn), at
     * most 60 s of wall time (the suite may run on a busy machine), so that loads and page-turn animations end.
     */
    public static void frames(ActivityController<ReaderActivity> controller) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        BaseReader reader = reader(controller);
        long end = System.currentTimeMillis() + 60_000;
        boolean drawnLoaded = false;
        for (int i = 0; i < 15 || (System.currentTimeMillis() < end && !(drawnLoaded && loaded(reader))); i++) {
            drawnLoaded = loaded(reader);
            controller.get().getWindow().getDecorView().draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }

    private static boolean loaded(BaseReader reader) {
        return !reader.isLoading() && reader.getCurrentPosition() != null;
    }
}
