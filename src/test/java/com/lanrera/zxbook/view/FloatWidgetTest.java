package com.lanrera.zxbook.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.bookstore.BookStoreFragment;

import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's float window: the server's entry shows, opens the page it names, and once closed stays away for the day. */
@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** Without an ad for its slot the float window shows the server's entry. */
    @Before
    public void noAdForTheSlot() {
        AdRuleConfigManager.getInstance().clearConfig();
    }

    /** The ad rules are kept for the process: they are fetched again for the tests that follow (online, as the app's network permission lets them be). */
    @After
    public void rulesBack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Executors.newSingleThreadExecutor().submit(() -> AdRuleConfigManager.getInstance().forceUpdateConfig()).get();
    }

    @Test
    public void entryShowsOpensItsPageAndClosesForTheDay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FloatWidget widget = main.findViewById(R.id.floatWidget);
        for (int i = 0; i < 50 && widget.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, widget.getVisibility());

        widget.findViewById(R.id.entryImg).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BookStoreFragment.class.getName(), next.getStringExtra("tab"));

        widget.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, widget.getVisibility());
        widget.loadWidgetInfo();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, widget.getVisibility());
    }
}
