/*
 * Opens the settings list through SettingFragment.start and TitleActivity, then reaches its pages
 * with open(), which clicks a row by adapter position and builds the TitleActivity that the click
 * started. The first test checks that the start-page choice is stored in SharedPrefsUtil, and that
 * cancelling one auto-buy record removes only that book for that user. The second sets a listener
 * on the UpdateController singleton and waits for checkUpdate2 to report through it.
 */
package com.lanrera.zxbook.user.setting;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.user.update.UpdateController;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The settings pages as the settings list opens them: the start page choice is kept, the auto-buy
 * page lists the user's auto-bought books and a tap cancels one; the update check asks the server
 * and tells the main screen an update is pending.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends UserTestSupport.GuestTest {
    /**
     * The row must already be laid out, or findViewHolderForAdapterPosition returns null and the
     * click throws.
     */
    private static Activity open(Activity from, int row) {
        RecyclerView list = from.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TitleActivity.class, next).setup().get();
    }

    @Test
    public void startPageAndAutoBuyPagesFromTheSettingList() throws Exception {
        long uid = UserManager.getInstance().getUserId();
        AutoBuyRecordManager.getInstance().addRecord(1, uid, "青云志");
        AutoBuyRecordManager.getInstance().addRecord(2, uid, "都市之王");
        // A record for another user: the page must not list it and the cancel must not remove it.
        AutoBuyRecordManager.getInstance().addRecord(1, uid + 1, "青云志");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingFragment.start(host, "设置");
        Activity settings = Robolectric.buildActivity(TitleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // At least three children are needed so that position 2 exists when open is called.
        idleUntil(() -> ((RecyclerView) settings.findViewById(R.id.recyclerView)).getChildCount() >= 3);

        Activity startPage = open(settings, 2);
        RecyclerView choices = startPage.findViewById(R.id.listview);
        idleUntil(() -> choices.getChildCount() == 3);
        choices.getChildAt(0).performClick();
        // Tapping the first of the three choices stores 0 under default_start_page.
        assertEquals(0, SharedPrefsUtil.getInt("default_start_page"));

        Activity autoBuy = open(settings, 0);
        RecyclerView books = autoBuy.findViewById(R.id.listview);
        // Two rows: only this user's records are listed.
        idleUntil(() -> books.getChildCount() == 2);
        View first = books.getChildAt(0);
        // The test does not assume the row order; it reads the title to learn which book the tap
        // cancels.
        String name = ((android.widget.TextView) first.findViewById(R.id.tv_title)).getText().toString();
        first.findViewById(R.id.btn_switch).performClick();
        idleUntil(() -> books.getAdapter().getItemCount() == 1);
        // The cancelled id is 1 or 2, and 3 - cancelled is the other one, e.g. cancelling 1 leaves
        // 2.
        long cancelled = "青云志".equals(name) ? 1 : 2;
        assertFalse(AutoBuyRecordManager.getInstance().hasRecords(cancelled, uid));
        assertTrue(AutoBuyRecordManager.getInstance().hasRecords(3 - cancelled, uid));
        assertTrue(AutoBuyRecordManager.getInstance().hasRecords(1, uid + 1));
    }

    @Test
    public void updateCheckTellsAnUpdateIsPending() throws Exception {
        // The reference starts null, so a non-null value shows the listener has been called.
        AtomicReference<Boolean> pending = new AtomicReference<>();
        UpdateController.getInstance().setListener(pending::set);
        assertTrue(UpdateController.getInstance().checkUpdate2(true));
        idleUntil(() -> pending.get() != null);
        assertTrue(pending.get());
        // The listener is cleared because the singleton outlives this test.
        UpdateController.getInstance().setListener(null);
    }
}
