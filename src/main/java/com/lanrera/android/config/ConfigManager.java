/*
 * Registers one updater per IConfig group and is the single place settings are read from and
 * written to. ConfigDelegate reads go through getValue, which finds the group's updater and its
 * preferences file. updateConfig queues each updater on one background thread, where update
 * fetches, compares and writes. init must run first, because both paths need the application
 * context.
 */
package com.lanrera.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps each config group (an {@link IConfig} enum) in the preferences file its
 * {@link ConfigUpdater} names, and refreshes the groups from their updaters in the background.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    /**
     * volatile so that the double-checked lazy creation in getInstance never hands out a
     * half-built instance.
     */
    private static volatile ConfigManager sInstance;

    private Context mContext;
    /**
     * Keyed by the IConfig enum class. One updater may serve several groups, and registering a
     * class again replaces its updater.
     */
    private final Map<Class<?>, ConfigUpdater> mUpdaters = new ConcurrentHashMap<>();
    /**
     * One worker thread, so updates run one after another and never write the same file at the
     * same time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addConfigUpdater(Class<? extends IConfig> configClass, ConfigUpdater updater) {
        mUpdaters.put(configClass, updater);
    }

    /**
     * Runs every updater on a background thread.
     */
    public void updateConfig() {
        for (final ConfigUpdater updater : mUpdaters.values()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    update(updater);
                }
            });
        }
    }

    /**
     * Blocking: fetches one group and replaces its stored values (other keys of a file shared with
     * another store, e.g. the ad rules in "ad_config", stay); false when the fetch failed, then the
     * stored values stay.
     */
    boolean update(ConfigUpdater updater) {
        HashMap<String, String> values;
        try {
            values = updater.updateConfig();
        } catch (Exception e) {
            Logger.w(TAG, "update " + updater.getPreferencesName() + " failed: " + e.getMessage());
            return false;
        }
        if (values == null) {
            values = new HashMap<>();
        }
        SharedPreferences preferences = preferences(updater);
        SharedPreferences.Editor editor = preferences.edit();
        // Changed when some fetched key is missing from the file or is stored with a different
        // value. With stored {a=1, b=2}, a fetched {a=1} is unchanged and a fetched {a=3} is
        // changed.
        boolean changed = !preferences.getAll().entrySet().containsAll(values.entrySet());
        // keys of the group that the fetch no longer holds go back to their defaults
        for (Map.Entry<Class<?>, ConfigUpdater> group : mUpdaters.entrySet()) {
            // Only groups registered with this very updater instance, and only enum classes.
            // getEnumConstants is null for other classes, so their keys are never removed.
            if (group.getValue() == updater && group.getKey().getEnumConstants() != null) {
                for (Object config : group.getKey().getEnumConstants()) {
                    String key = ((IConfig) config).getKey();
                    if (!values.containsKey(key) && preferences.contains(key)) {
                        editor.remove(key);
                        changed = true;
                    }
                }
            }
        }
        // Nothing is written when the file already holds every fetched entry and no key was
        // removed. commit finishes writing before updateFinish hears the result.
        if (changed) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.commit();
        }
        updater.updateFinish(changed);
        return true;
    }

    private SharedPreferences preferences(ConfigUpdater updater) {
        return mContext.getSharedPreferences(updater.getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * The stored value of config, or null when its group has no updater or nothing was stored.
     */
    String getValue(IConfig config) {
        // An enum constant with its own body has an anonymous subclass as its getClass. The
        // declaring class is used so the lookup matches the key given to addConfigUpdater.
        Class<?> configClass = config instanceof Enum ? ((Enum<?>) config).getDeclaringClass() : config.getClass();
        ConfigUpdater updater = mUpdaters.get(configClass);
        // Before init there is no context to open the file, so reads answer null and
        // ConfigDelegate falls back to its default.
        if (updater == null || mContext == null) {
            return null;
        }
        return preferences(updater).getString(config.getKey(), null);
    }
}
