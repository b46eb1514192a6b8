/*
 * Drives the whole note flow on book 6. A long press selects text, and the write-thoughts button
 * starts BookNoteActivity; the note saved there is queried from BookNoteManager at the selection's
 * aligned position. Selecting that position in the reader starts NoteListDialogActivity, whose
 * single row is checked and then deleted through a confirm dialog. Queries run on a single
 * background thread while waitFor pumps the main looper, so background work and main-thread
 * callbacks both move forward.
 */
package com.lanrera.zxbook.reader.note;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.longPress;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.model.ReadPosition;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A thought written on a selection is listed at its position by the notes dialog, and deleting it there removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteListDialogTest extends ReaderTestBase {
    /**
     * Note queries go through this one thread rather than the test thread; it is static, so it
     * serves every run of the class.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @Test
    public void notesAtPositionAreListedAndDeleted() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 6L));
        BaseReader reader = reader(controller);
        longPress(controller);
        // The long press leaves a selection, and its toolbar holds the write-thoughts button
        // clicked here.
        controller.get().findViewById(R.id.tv_write_thoughts).performClick();

        // the thought is written in the note editor and saved
        Intent editorIntent = shadowOf(controller.get()).getNextStartedActivity();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a real editor whose save button can be clicked.
        ActivityController<BookNoteActivity> editorController = Robolectric.buildActivity(BookNoteActivity.class, editorIntent).setup();
        Activity editor = editorController.get();
        ((EditText) editor.findViewById(R.id.et_comment)).setText("想起了故乡");
        editor.findViewById(R.id.btn_save).performClick();
        // The editor intent carries the selection's aligned position as JSON under "align"; both
        // the query and selectPosition below use it as the key.
        ReadPosition align = JsonUtil.fromJson(editorIntent.getStringExtra("align"), ReadPosition.class);
        // A Callable rather than a direct call, so it can be submitted twice: once after saving,
        // expecting the note, and once after deleting, expecting an empty list.
        Callable<List<BookNoteModel>> atAlign = () -> BookNoteManager.getInstance().queryNotesAtPosition(
                reader.getProgress(), 6L, reader.getBook().getBookFilePath(), align);
        // The query is made only once the editor finishes after the save.
        waitFor(() -> editor.isFinishing());
        assertEquals("想起了故乡", IO.submit(atAlign).get().get(0).note);
        editorController.pause().stop().destroy();

        // the page's note mark opens the list at its position
        reader.selectPosition(align);
        Intent listIntent = shadowOf(controller.get()).getNextStartedActivity();
        // visible() attaches the window, so the RecyclerView lays out its rows and getChildCount
        // reflects them.
        ActivityController<NoteListDialogActivity> list = Robolectric.buildActivity(NoteListDialogActivity.class, listIntent).setup().visible();
        RecyclerView rows = list.get().findViewById(android.R.id.list);
        // Rows arrive from a background load, so the count is polled instead of read at once.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("共1条", ((TextView) list.get().findViewById(R.id.total_count)).getText().toString());
        assertEquals("想起了故乡", ((TextView) rows.getChildAt(0).findViewById(R.id.note_text)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.iv_close).performClick();
        // Deleting asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        waitFor(() -> list.get().isFinishing());
        // The list reports RESULT_OK once the delete is done.
        assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
        assertTrue(IO.submit(atAlign).get().isEmpty());
        list.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until the condition holds, at most 60 s of wall time. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Wall-time deadline: the loop ends when the condition holds or after 60 s, and it returns
        // quietly either way, so the assertion that follows is what fails on a timeout.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper's clock by 100 ms, which runs due and delayed
            // messages, then sleeps 40 ms of real time so that background threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }
}
