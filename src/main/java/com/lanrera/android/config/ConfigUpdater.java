/*
 * Supplies one group's settings to ConfigManager, which calls updateConfig off the main thread and
 * then calls updateFinish.
 */
package com.lanrera.android.config;

import java.util.HashMap;

/**
 * Fetches one group of settings (blocking) and names the preferences file they are kept in.
 */
public interface ConfigUpdater {
    /**
     * Blocking; throws when the settings could not be fetched.
     */
    HashMap<String, String> updateConfig();

    String getPreferencesName();

    /**
     * True when the settings belong to the signed-in user rather than the whole app.
     */
    boolean hasUserConfig();

    /**
     * Called after each successful fetch; true when the stored values were rewritten.
     */
    void updateFinish(boolean isValueChanged);
}
