/*
 * Drives the reading-award flow inside an opened reader: a signed-in user, a cleared first-run
 * state for the menu's guides, and a campaign the presenter fetches while the book opens. The main
 * looper's clock is then advanced by hand to stand in for ten minutes of reading, and the test
 * checks the menu's guide, the count-down notice and the gift icon before and after that. A gift
 * tap must start LaunchActivity carrying the award page's address as a Uri extra. Reopening the
 * menu must not show the notice again for the same tier.
 */
package com.lanrera.zxbook.reader.entrance;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tapOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reading award as a reader of this host meets it in the reading menu (the free-read award's entrance and dialog
 * are off in this host, an offline-mode build): the campaign /user/campaign/process serves puts its guide (阅读领积分)
 * in the menu; once the reader has read as long as its first tier (10 minutes), the menu shows the award notice for
 * its 3 s (the minutes read since the last award taken) and the top bar's gift, which opens the award's page; the
 * notice shows once for each tier reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAwardTest extends ReaderTestBase {
    @Test
    public void readingLongEnoughShowsTheAwardInTheMenu() throws Exception {
        // The test user is signed in before the reader opens, because the campaign is only waited
        // on after open().
        UserTestSupport.signIn("13600035401");
        // as on a fresh install: the menu's guides not yet dismissed (the prefs outlive earlier tests' menus)
        SharedPrefsUtil.remove2("reader_gift_guide_600");
        SharedPrefsUtil.remove2("reader_theme_guide_600");
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        // the campaign, fetched as the book opens
        ReaderPresenter presenter = (ReaderPresenter) reader(controller);
        // This waits until the presenter holds the campaign. Checking the menu before then would
        // find no guide to show.
        UserTestSupport.idleUntil(presenter::hasReadAward);
        ReaderActivity activity = controller.get();
        View page = activity.findViewById(R.id.readerView);
        View guide = activity.findViewById(R.id.ll_top_guide);
        TextView notice = activity.findViewById(R.id.tv_top_notify);
        View gift = activity.findViewById(R.id.iv_gift);

        // the reader's guide closed, a tap in the page's middle opens the menu: the campaign's guide shows once the
        // theme guide is closed; nothing is read yet, so no notice and no gift
        tapOn(controller, activity.findViewById(R.id.iv_guide));
        tapOn(controller, page);
        assertTrue(((MenuView) activity.findViewById(R.id.menuView)).isShowing());
        // The theme guide's bottom bar only shows on some runs, so it is closed only when it is
        // visible. The campaign guide waits behind it.
        if (activity.findViewById(R.id.ll_bottom_guide).getVisibility() == View.VISIBLE) {
            tapOn(activity.findViewById(R.id.iv_theme_guide_close));
        }
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.GONE, gift.getVisibility());
        // This tap closes the menu again, so the next menu open is the one that counts the reading
        // time.
        tapOn(controller, page);

        // ten minutes of reading: the menu opened again shows the award notice, counting down its 3 s, and the gift
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        tapOn(page);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // the minutes read since the last award taken (none yet): the first tier's 10
        assertEquals("又读了10分钟，快去领奖励（3s）", notice.getText().toString());
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, gift.getVisibility());
        // Four seconds is one more than the count-down's three, so the notice must be gone by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, notice.getVisibility());

        // the gift, once the sign-in is checked, routes to the award's page (through the launch screen: the test
        // opened the reader without the main screen)
        tapOn(gift);
        // The gift first checks the sign-in, which is why this waits for a started activity
        // instead of reading one right after the tap.
        UserTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        Uri award = launch.getParcelableExtra("URI");
        assertEquals("/website", award.getPath());
        assertEquals("阅读奖励", award.getQueryParameter("title"));
        assertEquals("https://res.reader.example/cbook_h5/welfare/index.html?source=notify", award.getQueryParameter("url"));
        // The gift opens the award page on top of the reader; the reader itself stays open.
        assertFalse(activity.isFinishing());

        // the menu closed and opened again: the notice was shown for this tier and doesn't show again
        tapOn(controller, page);
        tapOn(controller, page);
        assertTrue(((MenuView) activity.findViewById(R.id.menuView)).isShowing());
        assertEquals(View.GONE, notice.getVisibility());
        controller.pause().stop().destroy();
        // The sign-in is undone so that the shared UserManager carries no user into later tests.
        UserManager.getInstance().logout();
    }
}
