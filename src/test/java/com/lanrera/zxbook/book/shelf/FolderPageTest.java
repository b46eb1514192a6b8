/*
 * Works on the shelf's folder pages inside EmptyActivity. The first test shelves two books in one
 * folder, opens that folder's page as the shelf does, and enters edit mode. It picks the first
 * book and moves it out, and expects exactly one of the two to end up outside any folder. The
 * second test opens the folder-select page, taps the add cell, and checks the new-folder dialog's
 * layout. Records are written on a joined background thread before any page opens.
 */
package com.lanrera.zxbook.book.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookTests;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A folder's page as the shelf opens it: 编辑, a book picked, 移出分组 takes it back to the shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the page's grid gets room for its books
public class FolderPageTest {
    @Test
    public void editPickAndMoveBack() throws Exception {
        BookTests.init();
        long uid = UserManager.getInstance().getUserId();
        BookShelfRecord first = new BookShelfRecord(9L, "锦绣良缘", "", "", 1, 5);
        BookShelfRecord second = new BookShelfRecord(10L, "晚风知我意", "", "", 1, 5);
        // Both books go into the same folder, so its page lists exactly these two.
        first.folderName = "分组一";
        second.folderName = "分组一";
        Thread add = new Thread(() -> BookShelfManager.getInstance().addRecordsNow(Arrays.asList(first, second), uid));
        add.start();
        add.join();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyActivity.startGroupDetail(host, "分组一"); // as a tap on the shelf's folder opens it
        // Robolectric records the intent from startGroupDetail instead of launching it, so the
        // page is built from that intent by hand.
        Activity page = Robolectric.buildActivity(EmptyActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        RecyclerView books = page.findViewById(R.id.recycler_view);
        // Two child views means both books are bound and can be clicked.
        BookTests.until(() -> books.getChildCount() == 2);

        // The 编辑 button is found by its text in the window's decor view.
        withText(page.getWindow().getDecorView(), "编辑").performClick();
        books.getChildAt(0).performClick();
        page.findViewById(R.id.fl_move_back).performClick();
        // Exactly one of books 9 and 10 must now have no folder name; which one depends on which
        // book was bound at child 0.
        BookTests.until(() -> BookShelfManager.getInstance().getRecords(uid).stream()
                .filter(r -> (r.bookId == 9 || r.bookId == 10) && TextUtils.isEmpty(r.folderName)).count() == 1);
    }

    @Test
    public void newFolderDialogHoldsTheInputAtFullWidth() {
        BookTests.init();
        Intent select = new Intent(RuntimeEnvironment.getApplication(), EmptyActivity.class).putExtra("linkUrl", "/group_select");
        Activity page = Robolectric.buildActivity(EmptyActivity.class, select).setup().visible().get();
        RecyclerView folders = page.findViewById(R.id.recycler_view);
        BookTests.until(() -> folders.getChildCount() > 0);
        folders.getChildAt(folders.getChildCount() - 1).performClick(); // the add cell comes last

        // The add cell's click shows the new-folder dialog, which is the latest one ShadowDialog
        // has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View input = dialog.findViewById(R.id.et_input);
        // The input has no width until the dialog is laid out, so the checks wait for it.
        BookTests.until(() -> input.getWidth() > 0);
        View box = (View) input.getParent();
        // The input spans its parent's width minus that parent's left and right padding.
        assertEquals(box.getWidth() - box.getPaddingLeft() - box.getPaddingRight(), input.getWidth());
        assertTrue(input.getWidth() > 3 * dialog.findViewById(R.id.tv_ok).getWidth()); // room for a folder's name
        assertNull(dialog.findViewById(R.id.tv_cancel)); // no code finds them: they showed as an empty row and a blank title
        assertNull(dialog.findViewById(R.id.tv_title));
    }
}
