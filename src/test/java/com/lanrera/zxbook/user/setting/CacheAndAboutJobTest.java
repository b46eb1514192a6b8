/*
 * Two tests run as the guest. The first writes a .cache file and a .txt file into FileUtils' cache
 * directory, opens the settings list through SettingFragment.start and TitleActivity, taps the
 * clear-cache row and checks which file survived. The second opens UserInfoActivity, scrolls its
 * rows with synthetic touches in dragTo, and follows the settings and about rows to the activities
 * they start. Rows are found by their text with withText and rowOf, and each async step is waited
 * on with idleUntil.
 */
package com.lanrera.zxbook.user.setting;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.rowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Clear cache from the settings list deletes the reader's page caches (and only those); the user page's settings
 * and about rows are reached by dragging the page, and open the settings and the about web page.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheAndAboutJobTest extends UserTestSupport.GuestTest {
    @Test
    public void clearCacheDeletesThePageCaches() throws Exception {
        // The two files share a base name and differ only in suffix, so the check shows that only
        // the .cache file is removed.
        File pages = new File(FileUtils.getCacheDirPath(), "青云志.cache");
        File other = new File(FileUtils.getCacheDirPath(), "青云志.txt");
        // 64 zero bytes; the content does not matter, only whether each file still exists.
        Files.write(pages.toPath(), new byte[64]);
        Files.write(other.toPath(), new byte[64]);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingFragment.start(host, "设置");
        Activity settings = Robolectric.buildActivity(TitleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        // The row label is resolved from resources, so the search matches whatever string the list
        // shows.
        String clear = settings.getString(R.string.zx_clear_cache);
        idleUntil(() -> withText(list, clear) != null);

        rowOf(list, withText(list, clear)).performClick();
        idleUntil(() -> settings.getString(R.string.zx_cache_cleared).equals(ShadowToast.getTextOfLatestToast()));
        // Both conditions sit in one assertion: the cache file is gone and the .txt file remains.
        assertTrue(!pages.exists() && other.exists());
    }

    @Test
    public void settingsAndAboutRowsAreReachedByDraggingTheUserPage() throws Exception {
        ActivityController<UserInfoActivity> open = Robolectric.buildActivity(UserInfoActivity.class).setup().visible();
        Activity user = open.get();
        RecyclerView rows = user.findViewById(R.id.list_view);
        // More than five items ensures the adapter holds the settings and about rows, even if they
        // are off screen.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 5);
        // Touches go to the decor view so they are routed down the view tree as real input would
        // be.
        View window = user.getWindow().getDecorView();
        dragTo(window, rows, "设置").performClick();
        Intent next = shadowOf(user).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), next.getComponent().getClassName());
        // The settings screen is a TitleActivity whose title extra is the settings string.
        assertEquals(user.getString(R.string.zx_settings), next.getStringExtra("title"));

        dragTo(window, rows, "关于").performClick();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.web_container);
        String url = shadowOf(web).getLastLoadedUrl();
        // Either of the two configured about addresses is accepted; the url is the failure
        // message.
        assertTrue(url, url.startsWith(Config.ABOUT_URL_V6.getValue()) || url.startsWith(Config.CBOOK_ABOUT_URL_V6.getValue()));
        assertEquals("关于", ((TextView) page.findViewById(R.id.tv_common_title)).getText().toString());
        open.pause().stop().destroy(); // the user page listens to the account while it lives
    }

    /** Drags the rows up, as a finger does, until the row with that text shows: that row. */
    private static View dragTo(View window, RecyclerView rows, String text) throws Exception {
        // The touch coordinates are window coordinates, so the list's position in the window is
        // their origin.
        int[] at = new int[2];
        rows.getLocationInWindow(at);
        float x = at[0] + rows.getWidth() / 2f;
        // At most ten drags are made, and the loop stops as soon as the row with that text is
        // found.
        for (int drag = 0; drag < 10 && withText(rows, text) == null; drag++) {
            long t = android.os.SystemClock.uptimeMillis();
            // Each drag starts 10 pixels above the list's bottom edge.
            float y = at[1] + rows.getHeight() - 10;
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves, 16 ms apart, each one a twelfth of the list height further up, e.g. a
            // 1200-pixel list moves 100 pixels per step.
            for (int step = 1; step <= 10; step++) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, MotionEvent.ACTION_MOVE, x, y - step * rows.getHeight() / 12f, 0));
            }
            // The finger lifts at ten twelfths of the height above the start, 200 ms after going
            // down.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - rows.getHeight() * 10 / 12f, 0));
            // An always-true condition lets idleUntil run pending work once before the loop looks
            // for the row again.
            idleUntil(() -> true);
        }
        return rowOf(rows, withText(rows, text));
    }
}
