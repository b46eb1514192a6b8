/*
 * Describes a tab page: its fragment, icon, title and whether it needs a status bar.
 */
package com.alvonix.weather.ui.base;

import android.support.v4.app.Fragment;

public interface TabFragment {

    Fragment getFragment();

    int getIconResId();

    String getTitle();

    boolean needStatusBar();
}
