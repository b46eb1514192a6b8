/*
 * Holds back work until the user's consent, stored as has_permission, and the storage and phone
 * permissions are both present. runWhenReady queues runnables, and flushPending runs them in
 * order, starts one config update tracked by has_fetch_config, then notifies and forgets every
 * registered callback. init must be called first, because preferences and the dialog factory are
 * only set there.
 */
package com.lanrera.zxbook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.android.logger.Logger;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class CtaHelper {
    private static final CtaHelper instance = new CtaHelper();

    public static CtaHelper getInstance() {
        return instance;
    }

    private SharedPreferences preferences;
    private boolean required;
    private Set<CtaReadyCallback> callbacks = new HashSet<>();
    private LinkedList<Runnable> pendingRunnables = new LinkedList<>();
    private DialogFactory dialogFactory;
    private boolean configUpdated;

    private CtaHelper() {

    }

    public void init(Context context, boolean required, DialogFactory dialogFactory) {
        this.required = required;
        preferences = context.getSharedPreferences("cta", Context.MODE_PRIVATE);
        this.dialogFactory = dialogFactory;
    }

    public void addCallback(CtaReadyCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(CtaReadyCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * When init was given required false, consent is treated as already given.
     */
    public boolean isPermissionGranted() {
        return !required || preferences.getBoolean("has_permission", false);
    }

    private boolean hasFetchedConfig() {
        return preferences.getBoolean("has_fetch_config", false);
    }

    public boolean isConfigUpdated() {
        return configUpdated;
    }

    public void grantPermission() {
        preferences.edit().putBoolean("has_permission", true).apply();

        // Passing null queues nothing but flushes work queued earlier, provided the permissions
        // are present.
        runWhenReady(null);
    }


    public void runWhenReady(Runnable pending) {
        runWhenReady(pending, false);
    }

    public void runWhenReady(Runnable pending, boolean allowStoragePhoneNotPermissionRun) {
        // The runnable is queued even when not ready, and runs on a later successful call.
        if (pending != null) {
            pendingRunnables.add(pending);
        }
        // The flag skips only the consent check; the storage and phone permissions are still
        // required.
        boolean isReady = isPermissionGranted() || allowStoragePhoneNotPermissionRun;
        if (isReady && PermissionUtil.hasStoragePhonePermissions()) {
            flushPending();
        }
    }

    private void flushPending() {
        for (Runnable pending : pendingRunnables) {
            pending.run();
        }
        pendingRunnables.clear();
        Logger.d("CTAHelper", "update config");
        // Kept only in memory, so it is true from the first flush in this process onward.
        configUpdated = true;
        if (!hasFetchedConfig()) {
            ConfigManager.getInstance().updateConfig();
            preferences.edit().putBoolean("has_fetch_config", true).apply();
        }
        for (CtaReadyCallback callback : callbacks) {
            callback.onCtaReady();
        }
        // Callbacks are cleared after one notification, so each must be added again to hear about
        // a later flush.
        callbacks.clear();
    }

    public Dialog createDialog(Activity activity) {
        return dialogFactory.createDialog(activity);
    }

    public interface DialogFactory {
        Dialog createDialog(Activity activity);
    }

    public interface CtaReadyCallback {
        void onCtaReady();
    }
}
