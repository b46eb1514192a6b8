/*
 * Holds one switchable tab. The name and icon are fixed at construction; only the on or off state
 * changes, and SettingFragment reads it back when saving.
 */
package com.alvonix.weather.model;

/**
 * A tab of the app that the user can switch on or off in the settings.
 */
public class Module {
    private final String name;
    private final int resIcon;
    private boolean enable;

    public Module(String name, int resIcon, boolean enable) {
        this.name = name;
        this.resIcon = resIcon;
        this.enable = enable;
    }

    public String getName() { return name; }
    public int getResIcon() { return resIcon; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean enable) { this.enable = enable; }
}
