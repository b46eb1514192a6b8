package com.alvonix.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.alvonix.weather.R;
import com.alvonix.weather.store.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen: its tabs as the settings' modules leave them, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void backend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Before
    public void adsOn() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "ad", true);
    }

    private static int tabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount();
    }

    @Test
    public void switchedOffModulesLeaveTheTabs() {
        assertEquals(4, tabs());
        SPUtils.put(RuntimeEnvironment.getApplication(), "module.enable.红包", false);
        assertEquals(3, tabs());
        SPUtils.put(RuntimeEnvironment.getApplication(), "module.enable.阅读", false);
        assertEquals(2, tabs());
    }

    @Test
    public void backOnceWarnsBackTwiceAsksToLeave() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(2100);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != null && exit.isShowing());
        assertFalse(activity.isFinishing());
    }
}
