/*
 * Opens book 5 in the reader under Robolectric and uses ReaderActivityTest's helpers to long-press
 * the page and drive the selection menu. One test copies, marks and opens the note editor from
 * successive selections, each action clearing the selection it acted on. The other checks that a
 * long press selects nothing while the reading menu shows or in scroll mode, restoring the shared
 * page-turn setting afterwards.
 */
package com.lanrera.zxbook.reader.selection;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.longPress;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.note.BookNoteActivity;
import com.lanrera.zxbook.reader.note.BookNoteManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A long press on the page's text selects it; the selection menu copies, marks and opens the note editor. While the
 * reading menu shows, and in scroll mode, a long press selects nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderSelectionTest extends ReaderTestBase {
    @Test
    public void longPressSelectsAndMenuCopiesMarksAndWritesNote() throws Exception {
        // Book 5 is opened through an Intent whose bookId extra is a long.
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 5L));
        BaseReader reader = reader(controller);
        View menu = controller.get().findViewById(R.id.selectionMenu);

        longPress(controller);
        assertTrue(reader.hasSelection());
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy put the selected text on the system clipboard, and the action also cleared the
        // selection.
        assertFalse(clipboard.getPrimaryClip().getItemAt(0).getText().toString().isEmpty());
        assertFalse(reader.hasSelection());

        longPress(controller);
        // A fresh long press is needed because the copy ended the last selection.
        menu.findViewById(R.id.tv_mark).performClick();
        assertFalse(reader.hasSelection());
        // the note is stored off the main thread
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        java.util.List<?> notes = null;
        // Polls up to 50 times, 100 ms apart, so for about 5 s, until the mark shows up.
        for (int i = 0; i < 50 && (notes == null || notes.isEmpty()); i++) {
            Thread.sleep(100);
            // Notes are looked up by the reader's progress value, book 5 and the book's file path.
            notes = io.submit(() -> BookNoteManager.getInstance().queryNotes(reader.getProgress(), 5L,
                    reader.getBook().getBookFilePath())).get();
        }
        // Exactly one note: the copy before the mark stored none.
        assertEquals(1, notes.size());

        longPress(controller);
        menu.findViewById(R.id.tv_write_thoughts).performClick();
        // The write-thoughts item leaves the reader for the note editor, seen as the next started
        // activity.
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(editor);
        assertEquals(BookNoteActivity.class.getName(), editor.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void noSelectionWhileTheMenuShowsNorInScrollMode() throws Exception {
        Intent intent = new Intent(app(), ReaderActivity.class).putExtra("bookId", 5L);
        ActivityController<ReaderActivity> controller = open(intent);
        // A tap at 540 opens the reading menu.
        ReaderActivityTest.tap(controller, 540);
        assertTrue(controller.get().isMenuShowing());
        longPress(controller);
        assertFalse(reader(controller).hasSelection());
        controller.pause().stop().destroy();

        // ReadingConfig outlives the test, so the page-turn setting is saved here and restored in
        // the finally block.
        Animation before = ReadingConfig.getInstance().getAnimation();
        // UPDOWN is the scroll mode, where a long press is refused.
        ReadingConfig.getInstance().setAnimation(Animation.UPDOWN);
        try {
            controller = open(intent);
            longPress(controller);
            assertFalse(reader(controller).hasSelection());
            // The refusal is told by a toast with the not-supported text.
            assertEquals(app().getString(R.string.zx_reader_not_support_long_press), ShadowToast.getTextOfLatestToast());
        } finally {
            ReadingConfig.getInstance().setAnimation(before);
        }
    }
}
