/*
 * Builds the main screen's tab list once, at construction: the candidate set depends on whether
 * ads are on, then tabs whose module is switched off in settings are dropped. Every page query
 * maps through the same wrapped index into that fixed array. Item ids come from the titles, so
 * stored fragments stay matched to their tabs when the set of tabs changes.
 */
package com.alvonix.weather.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.ui.base.TabFragment;
import com.alvonix.weather.ui.hb.HongbaoFragment;
import com.alvonix.weather.ui.reading.ReadingFragment;
import com.alvonix.weather.ui.setting.SettingFragment;
import com.alvonix.weather.ui.weather.WeatherFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private final TabFragment[] mTabFragments;

    public MainFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        TabFragment[] tabs;
        // With ads on, the HongbaoFragment tab is included, giving four candidates instead of
        // three.
        if (FuncEnable.hasAd(context)) {
            tabs = new TabFragment[]{
                    new WeatherFragment(),
                    new ReadingFragment(),
                    new HongbaoFragment(),
                    new SettingFragment()
            };
        } else {
            tabs = new TabFragment[]{
                    new WeatherFragment(),
                    new ReadingFragment(),
                    new SettingFragment()
            };
        }
        // Tabs switched off in the settings' modules are left out.
        List<TabFragment> shown = new ArrayList<>();
        for (TabFragment tab : tabs) {
            if (SettingFragment.isModuleEnabled(context, tab.getTitle())) {
                shown.add(tab);
            }
        }
        mTabFragments = shown.toArray(new TabFragment[0]);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment under
        // the id from getItemId.
        return mTabFragments[position(position)].getFragment();
    }

    /** Each tab's own id, so that after a module switch the FragmentManager hands back each tab's own page. */
    @Override
    public long getItemId(int position) {
        return getPageTitle(position).hashCode();
    }

    @Override
    public int getCount() {
        return mTabFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabFragments[position(position)].getTitle();
    }

    public int getPageIconResId(int position) {
        return mTabFragments[position(position)].getIconResId();
    }

    public boolean needStatusBar(int position) {
        return mTabFragments[position(position)].needStatusBar();
    }

    private int position(int position) {
        // Wraps any position into range; with three tabs, position 4 maps to 1. When every module
        // is off the array is empty and getCount reports 0 pages.
        return position % mTabFragments.length;
    }
}
