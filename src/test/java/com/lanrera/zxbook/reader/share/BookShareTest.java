/*
 * Opens book 4 in the reader and follows two share paths under Robolectric: the reading menu's
 * share dialog for the book, and a selection's share to BookShareActivity, whose preview shows the
 * excerpt and the book's name. Each platform pick ends at the install toast, which marks that the
 * share got as far as handing off. firstItem lays out a RecyclerView by hand so its first platform
 * can be clicked.
 */
package com.lanrera.zxbook.reader.share;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.longPress;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu's share item shares the book to the picked platform; a selection's share opens the excerpt page, whose
 * platforms share its picture. No platform's app is on this machine, so each share ends at the install hint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookShareTest extends ReaderTestBase {
    @Test
    public void menuSharesTheBookAndSelectionOpensTheExcerptPage() throws Exception {
        // The share runs with network-state permission granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 4L));
        String bookName = reader(controller).getBook().getName();
        // A tap at 540 opens the reading menu that holds the share item.
        tap(controller, 540);
        controller.get().findViewById(R.id.ll_book_share).performClick();
        frames(controller);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a platform closes the dialog whatever the outcome.
        firstItem(dialog.findViewById(R.id.recyclerView)).performClick();
        frames(controller);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // the menu, still open, is closed first by a tap on the page around it: no text is selected while it shows
        controller.get().findViewById(R.id.menuView).performClick();
        longPress(controller);
        controller.get().findViewById(R.id.tv_share).performClick();
        // The selection's share leaves the reader for the excerpt page, seen as the next started
        // activity.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BookShareActivity.class.getName(), intent.getComponent().getClassName());

        // Cleared so the later check sees only the excerpt page's toast, not the identical one
        // from the book's share.
        ShadowToast.reset();
        // Made visible so the preview is laid out and can be drawn into the shared picture.
        ActivityController<BookShareActivity> share = Robolectric.buildActivity(BookShareActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        View preview = share.get().findViewById(R.id.book_share_view);
        assertFalse(((TextView) preview.findViewById(R.id.tv_content)).getText().toString().isEmpty());
        assertEquals(bookName, ((TextView) preview.findViewById(R.id.tv_book_name)).getText().toString());
        firstItem(share.get().findViewById(R.id.recyclerView)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the excerpt's picture was drawn and handed to the share (a failed picture would say 分享失败)
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // The close view finishes the excerpt page.
        share.get().findViewById(R.id.ll_close_view).performClick();
        assertTrue(share.get().isFinishing());
        share.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * The list has no layout pass of its own here: it is measured and laid out at 1080 by 400 px
     * so that position 0 has a view; findViewByPosition would return null otherwise.
     */
    private static View firstItem(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(0);
    }
}
