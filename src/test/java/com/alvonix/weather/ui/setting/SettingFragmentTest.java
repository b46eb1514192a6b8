/*
 * Hosts SettingFragment and registers the test on EventBus, recording each ModuleChangedEvent and
 * ThemeChangedEvent in events. Saving unchanged modules must post nothing. Switching one off must
 * save it and post a module event. Picking the green theme must store theme 1 and post a theme
 * event. The sync button must refresh an overdue last-sync time. Events are kept in arrival order,
 * so index 0 is the module event and index 1 the theme event.
 */
package com.alvonix.weather.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.RadioGroup;

import com.alvonix.weather.R;
import com.alvonix.weather.event.ModuleChangedEvent;
import com.alvonix.weather.event.ThemeChangedEvent;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.store.SettingsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The setting tab: module switches and the theme, announced to the main screen; the config sync. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Both subscriber methods use EventBus's default posting thread mode, so events land here
     * before the post returns and can be asserted right after the click.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onTheme(ThemeChangedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onModule(ModuleChangedEvent event) {
        events.add(event);
    }

    @Test
    public void modulesAndThemeAreSavedAndAnnounced() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app theme is set before the fragment is added, so its views inflate with that theme.
        activity.setTheme(R.style.AppTheme);
        SettingFragment fragment = new SettingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Registered after the fragment is added, and unregistered in finally, so a failed
        // assertion does not leave this instance subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            RecyclerView modules = fragment.getView().findViewById(R.id.rv_modules);
            // The RecyclerView gets no layout pass on its own here; measuring and laying it out at
            // 1000×1000 creates the rows, without which getChildAt would return null.
            modules.measure(0, 0);
            modules.layout(0, 0, 1000, 1000);
            // saving with nothing changed announces nothing
            fragment.getView().findViewById(R.id.btn_save_modules).performClick();
            assertEquals(0, events.size());

            ((SwitchCompat) modules.getChildAt(1).findViewById(R.id.switch_module_enable)).setChecked(false);
            fragment.getView().findViewById(R.id.btn_save_modules).performClick();
            assertFalse(SettingFragment.isModuleEnabled(RuntimeEnvironment.getApplication(), SettingFragment.MODULES[1]));
            assertEquals(ModuleChangedEvent.class, events.get(0).getClass());

            RadioGroup themes = fragment.getView().findViewById(R.id.rg_theme);
            themes.check(R.id.rb_theme_green);
            // Checking the green button stores theme value 1 and posts the theme event at once,
            // without a save button.
            assertEquals(1, SettingsUtil.getTheme());
            assertEquals(ThemeChangedEvent.class, events.get(1).getClass());

            // the config sync, due again once 30 minutes have passed
            long old = System.currentTimeMillis() - 31 * 60 * 1000L;
            SPUtils.put(RuntimeEnvironment.getApplication(), "light_version.lastsynctime", old);
            fragment.getView().findViewById(R.id.btn_sync_config).performClick();
            assertTrue((Long) SPUtils.get(RuntimeEnvironment.getApplication(), "light_version.lastsynctime", 0L) > old);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
