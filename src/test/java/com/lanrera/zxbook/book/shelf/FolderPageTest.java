package com.lanrera.zxbook.book.shelf;

import static org.robolectric.Shadows.shadowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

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
import org.robolectric.annotation.Config;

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
        first.folderName = "分组一";
        second.folderName = "分组一";
        Thread add = new Thread(() -> BookShelfManager.getInstance().addRecordsNow(Arrays.asList(first, second), uid));
        add.start();
        add.join();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmptyActivity.startGroupDetail(host, "分组一"); // as a tap on the shelf's folder opens it
        Activity page = Robolectric.buildActivity(EmptyActivity.class, shadowOf(host).getNextStartedActivity()).setup().visible().get();
        RecyclerView books = page.findViewById(R.id.recycler_view);
        BookTests.until(() -> books.getChildCount() == 2);

        withText(page.getWindow().getDecorView(), "编辑").performClick();
        books.getChildAt(0).performClick();
        page.findViewById(R.id.fl_move_back).performClick();
        BookTests.until(() -> BookShelfManager.getInstance().getRecords(uid).stream()
                .filter(r -> (r.bookId == 9 || r.bookId == 10) && TextUtils.isEmpty(r.folderName)).count() == 1);
    }
}
