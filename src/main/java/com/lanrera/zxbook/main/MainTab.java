/*
 * Plain holder that ties one main-screen tab's title, position, fragment, route, analytics name
 * and enabled flag to the TabItem that draws and animates it. All fields are public and are set by
 * the constructor.
 */
package com.lanrera.zxbook.main;

import com.lanrera.zxbook.base.arch.ArchFragment;

public class MainTab {

    public String title;
    public int tabIndex;
    public String route;
    public String analyticsName;
    public boolean enabled;
    public ArchFragment fragment;
    public TabItem tabHolder;

    public MainTab(String title, int tabIndex, ArchFragment fragment, String route, String analyticsName, boolean enabled, TabItem tabHolder) {
        this.title = title;
        this.tabIndex = tabIndex;
        this.fragment = fragment;
        this.route = route;
        this.analyticsName = analyticsName;
        this.enabled = enabled;
        this.tabHolder = tabHolder;
    }
}
