package com.lanrera.zxbook.reader.exit;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Leaving a book that is not on the shelf asks to add it; confirming adds it and closes the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderExitTest {
    @After
    public void closeReaders() {
        ReaderActivityTest.closeOpenReaders();
    }

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void backOnBookOffShelfAsksToAddItThenCloses() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 3L));
        assertFalse(reader(controller).getChapter().isInBookShelf());

        controller.get().onBackPressed();
        frames(controller);
        assertFalse(controller.get().isFinishing());
        AddBookShelfDialog dialog = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AddBookShelfDialog) {
                dialog = (AddBookShelfDialog) f;
            }
        }
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        frames(controller);
        assertTrue(controller.get().isFinishing());
        assertTrue(reader(controller).getChapter().isInBookShelf());
    }
}
