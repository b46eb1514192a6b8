/*
 * Builds the settings tab from stored preferences: a list of tab switches saved on demand, a theme
 * choice applied at once, and a button that starts the config sync. Switch states are stored under
 * KEY_MODULE plus the tab's title. Subscribers learn of changes through EventBus, so nothing here
 * rebuilds tabs or restyles screens itself.
 */
package com.alvonix.weather.ui.setting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvonix.weather.R;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.event.ModuleChangedEvent;
import com.alvonix.weather.event.ThemeChangedEvent;
import com.alvonix.weather.model.Module;
import com.alvonix.weather.store.SPUtils;
import com.alvonix.weather.store.SettingsUtil;
import com.alvonix.weather.ui.base.BaseFragment;
import com.alvonix.weather.ui.base.TabFragment;
import com.alvonix.weather.utils.ThemeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The setting tab: which tabs are shown (saved and announced with ModuleChangedEvent), the theme
 * (ThemeChangedEvent), and the config sync with the server.
 */
public class SettingFragment extends BaseFragment implements TabFragment {
    /**
     * Full keys read like "module.enable.红包", that is, this prefix followed by a title from
     * MODULES.
     */
    private static final String KEY_MODULE = "module.enable.";

    /** The tabs that can be switched off, by title, with their icons. */
    static final String[] MODULES = {"阅读", "红包"};
    /**
     * Parallel to MODULES: index i is the icon of MODULES[i], so both arrays must stay the same
     * length.
     */
    static final int[] MODULE_ICONS = {R.drawable.tab_reading_selector, R.drawable.tab_hongbao_selector};

    private List<Module> mModules;

    public static boolean isModuleEnabled(Context context, String title) {
        // Defaults to true, so a tab that was never switched off counts as shown.
        return (Boolean) SPUtils.get(context, KEY_MODULE + title, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void onViewInit() {
        // Rebuilt from storage each time the view is created, so unsaved edits from an earlier
        // view are dropped.
        mModules = new ArrayList<>();
        for (int i = 0; i < MODULES.length; i++) {
            mModules.add(new Module(MODULES[i], MODULE_ICONS[i], isModuleEnabled(getActivity(), MODULES[i])));
        }
        RecyclerView recyclerView = findView(R.id.rv_modules);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ModuleAdapter(R.layout.item_module, mModules));
        findView(R.id.btn_save_modules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModules();
            }
        });

        // The stored theme index picks the button, clamped to the last one: a stored 4 with three
        // buttons checks index 2. The button is checked before the listener is set, so this step
        // posts no event.
        RadioGroup themes = findView(R.id.rg_theme);
        ((RadioButton) themes.getChildAt(Math.min(SettingsUtil.getTheme(), themes.getChildCount() - 1))).setChecked(true);
        themes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position among the group's children is the theme index.
                // Only a different index is stored and announced.
                int theme = group.indexOfChild(group.findViewById(checkedId));
                if (theme != SettingsUtil.getTheme()) {
                    SettingsUtil.setTheme(theme);
                    EventBus.getDefault().post(new ThemeChangedEvent(ThemeUtil.getTheme(theme)));
                }
            }
        });
        findView(R.id.btn_sync_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is passed, so the sync is not given this screen's
                // activity.
                FuncEnable.sync(v.getContext().getApplicationContext());
            }
        });
    }

    /** Stores each module's switch; the tabs are rebuilt when one changed. */
    void saveModules() {
        boolean changed = false;
        for (Module module : mModules) {
            // Only switches that differ from storage are written. For example, turning 红包 off
            // stores false under its key and sets changed, and one event follows however many
            // switches changed.
            if (module.isEnable() != isModuleEnabled(getActivity(), module.getName())) {
                SPUtils.put(getActivity(), KEY_MODULE + module.getName(), module.isEnable());
                changed = true;
            }
        }
        if (changed) {
            EventBus.getDefault().post(new ModuleChangedEvent());
        }
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    protected void onLazyFetchData() {
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getIconResId() {
        return R.drawable.tab_setting_selector;
    }

    @Override
    public String getTitle() {
        return "设置";
    }

    @Override
    public boolean needStatusBar() {
        return true;
    }
}
