/*
 * Builds MainActivity under Robolectric to check three things. Module switches saved through
 * SPUtils remove their tabs. A module change re-pages the ViewPager so each tab still shows its
 * own fragment. One back press shows no dialog, while a second opens an exit dialog without
 * finishing the activity. Preferences are written before an activity is built or before
 * onModuleChanged is called, because the tabs follow the preferences at those moments.
 */
package com.alvonix.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alvonix.weather.R;
import com.alvonix.weather.event.ModuleChangedEvent;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.ui.hb.HongbaoFragment;
import com.alvonix.weather.ui.reading.ReadingFragment;
import com.alvonix.weather.ui.setting.SettingFragment;
import com.alvonix.weather.ui.weather.WeatherFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The main screen: its tabs as the settings' modules leave them, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @BeforeClass
    public static void backend() {
        // Starts TestBackend once for the class, before any test.
        com.lanrera.testing.TestBackend.start();
    }

    @Before
    public void adsOn() {
        // Sets the ad preference to true before every test, so each one starts from the same
        // value.
        SPUtils.put(RuntimeEnvironment.getApplication(), "ad", true);
    }

    private static int tabs() {
        // Builds a fresh activity on each call, so the count reflects preferences saved just
        // before; an activity built earlier would keep its old tabs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount();
    }

    @Test
    public void switchedOffModulesLeaveTheTabs() {
        // All modules on gives four tabs; switching off 红包 and then 阅读 removes one each, 4 → 3 →
        // 2, and the first switch still holds at the second count.
        assertEquals(4, tabs());
        SPUtils.put(RuntimeEnvironment.getApplication(), "module.enable.红包", false);
        assertEquals(3, tabs());
        SPUtils.put(RuntimeEnvironment.getApplication(), "module.enable.阅读", false);
        assertEquals(2, tabs());
    }

    /** Turns the reading module on or off as the setting tab does, and checks the page each tab shows. */
    private static void switchReading(ActivityController<MainActivity> controller, boolean on, Class<?>... pages) {
        // The preference is written before the event, because the rebuild reads it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "module.enable.阅读", on);
        // (straight to this screen: EventBus would also reach the screens earlier tests left)
        controller.get().onModuleChanged(new ModuleChangedEvent());
        // Idling runs the posted rebuild of the pager and its fragments before the pages are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            // Switching without smooth scrolling lets a single idle finish the page change.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = null;
            // Keeps the last fragment with a user-visible hint; if none has one, shown stays null
            // and the class check throws.
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                shown = f.getUserVisibleHint() ? f : shown;
            }
            assertEquals(pages[i], shown.getClass());
        }
    }

    @Test
    public void eachTabShowsItsOwnPageAfterAModuleSwitch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Off then on again: the reading page must drop out, then come back at index 1, with every
        // tab still mapped to its own page and not to a stale fragment at a shifted index.
        switchReading(controller, false, WeatherFragment.class, HongbaoFragment.class, SettingFragment.class);
        switchReading(controller, true, WeatherFragment.class, ReadingFragment.class, HongbaoFragment.class, SettingFragment.class);
    }

    @Test
    public void backOnceWarnsBackTwiceAsksToLeave() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than two seconds of real time pass after setup before the first press, while the
        // second press follows immediately after one second of looper time.
        Thread.sleep(2100);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one press, no dialog may be showing; a null latest dialog also passes.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit != null && exit.isShowing());
        // The exit dialog is showing, but the activity is not finishing until the dialog is
        // answered.
        assertFalse(activity.isFinishing());
    }
}
