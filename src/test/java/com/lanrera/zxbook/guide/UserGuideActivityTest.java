/*
 * Builds the guide screen visible and reads its pager, its try-now button and its dot indicator;
 * the three dots match three pages. On the first page a tap on the button and back both do
 * nothing. The pager is then smooth-scrolled to page index 2 by stepping the main looper in 16 ms
 * frames and calling computeScroll, since nothing draws in the test to drive the scroll. On the
 * last page the dots are hidden with the last one selected, the button has faded in, and a tap
 * starts MainActivity and finishes the guide.
 */
package com.lanrera.zxbook.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The guide pages: the button shows only on the last page, in place of the dots, and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {

    @Test
    public void lastPageShowsTheButtonThatOpensTheMainScreen() {
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().visible().get();
        ViewPager pager = guide.findViewById(R.id.view_page);
        View button = guide.findViewById(R.id.try_now);
        View dots = guide.findViewById(R.id.indicator);
        assertEquals(3, ((ViewGroup) dots).getChildCount());

        // Before the last page a tap does nothing, and back is held.
        button.performClick();
        // Back on a page before the last must not finish the guide.
        guide.onBackPressed();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertFalse(guide.isFinishing());

        // Swipe to the last page; each frame moves the pager's scroll on, as drawing would.
        pager.setCurrentItem(2, true);
        // 100 frames of 16 ms move the looper's clock on by 1.6 seconds, calling computeScroll
        // after each frame as a draw would.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertTrue(((ViewGroup) dots).getChildAt(2).isSelected());
        assertEquals(View.GONE, dots.getVisibility());
        // An alpha above half shows the button has faded in, not only that it exists.
        assertTrue(button.getAlpha() > 0.5f);

        button.performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
