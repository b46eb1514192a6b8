/*
 * Dispatches rewarded-video calls to static methods of either a plugin class resolved through
 * PluginManager or the bundled com.callenia MobiReVideos, with innerFlag recording which one is
 * used. The class is resolved once in the constructor; afterwards showVideo and isLoaded call the
 * bundled methods directly or the plugin ones via Reflection.MethodBuilder, while the load, reward
 * and listener methods invoke the chosen class reflectively in both cases. Only isLoaded and the
 * keyword load retry on failure; the other methods ignore or print errors.
 */
package com.raldeto.component;

import android.app.Activity;

import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.core.Reflection;
import com.raldeto.export.MobiReVideoListener;
import com.raldeto.export.MobiReward;
import com.raldeto.utils.Logger;

import java.util.Set;

class MobiReVideosProxy {

    private final LoadController loadController;

    /**
     * True when the bundled class is used; set only at construction and never reset to false.
     */
    private boolean innerFlag = false;

    private Class<?> videoUtils;

    public MobiReVideosProxy() {
        loadController = new LoadController();
        initVideo(false);
    }

    private void initVideo(boolean inner) {
        if (inner || loadController.isLoadLocalTarget()) {
            innerFlag = true;
        } else {
            try {
                videoUtils = PluginManager.getClass("com.raldeto.mobile.MobiReVideos");
            } catch (Exception e) {
                initVideo(true);
            }
        }

    }

    public void showVideo(String unitId) {
        if (innerFlag) {
            com.callenia.revideo.mobile.MobiReVideos.showVideo(unitId);
        } else {
            try {
                // Invokes the static showVideo(String) on the plugin class; failures are ignored
                // with no bundled retry.
                new Reflection.MethodBuilder(/*instance*/null, "showVideo").setStatic(videoUtils)
                        .setAccessible()
                        .addParam(String.class, unitId)
                        .execute();
                Logger.w("plugin showVideo exec...");
            } catch (Exception ignored) {

            }
        }
    }

    public boolean isLoaded(String unitId, boolean inner) {
        if (inner || innerFlag) {
            return com.callenia.revideo.mobile.MobiReVideos.hasVideo(unitId);
        } else {
            try {
                Logger.w("plugin isLoaded exec...");
                return (boolean) new Reflection.MethodBuilder(/*instance*/null, "hasVideo")
                        .setStatic(videoUtils)
                        .setAccessible().addParam(String.class, unitId).execute();
            } catch (Exception e) {
                Logger.w("plugin isLoaded has err...");
                // Any plugin failure answers from the bundled hasVideo instead.
                return isLoaded(unitId, true);
            }
        }
    }

    public void loadVideo(Activity activity, String unitId) {
        Class<?> cls = innerFlag ? com.callenia.revideo.mobile.MobiReVideos.class : videoUtils;
        try {
            // supportLoad is reached reflectively even on the bundled class, with setAccessible
            // applied first.
            new Reflection.MethodBuilder(/*instance*/null, "supportLoad").setStatic(cls)
                    .setAccessible()
                    .addParam(Activity.class, activity)
                    .addParam(String.class, unitId)
                    .execute();
            Logger.w("plugin loadVideo exec...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadVideo(Activity activity, String unitId, String keyWords) {
        Class<?> cls = innerFlag ? com.callenia.revideo.mobile.MobiReVideos.class : videoUtils;
        try {
            new Reflection.MethodBuilder(/*instance*/null, "supportLoad").setStatic(cls)
                    .setAccessible()
                    .addParam(Activity.class, activity)
                    .addParam(String.class, unitId)
                    .addParam(String.class, null)
                    .addParam(String.class, keyWords)
                    .execute();
            Logger.w("plugin loadVideo exec...");
        } catch (Exception e) {
            e.printStackTrace();
            // Only a missing four-parameter supportLoad falls back to the two-parameter load,
            // which drops the keywords; other errors are just printed.
            if (e instanceof NoSuchMethodException) {
                loadVideo(activity, unitId);
            }
        }
    }

    public void onDestroy() {
        // Unregisters by passing a null listener.
        setReVideoListener(null);
    }

    public Set<MobiReward> getAvailableRewards(String unitId) {
        Class<?> cls = innerFlag ? com.callenia.revideo.mobile.MobiReVideos.class : videoUtils;
        Object object = null;
        try {
            object = new Reflection.MethodBuilder(/*instance*/null, "getAvailableRewards")
                    .setStatic(cls)
                    .setAccessible()
                    .addParam(String.class, unitId)
                    .execute();
            Logger.w("plugin getAvailableRewards exec...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null comes back both when the call fails and when the method itself returns null.
        if (null == object) {
            return null;
        } else {
            return (Set<MobiReward>) object;
        }
    }

    public void setReVideoListener(MobiReVideoListener listener) {
        Class<?> cls = innerFlag ? com.callenia.revideo.mobile.MobiReVideos.class : videoUtils;
        try {
            new Reflection.MethodBuilder(/*instance*/null, "setReVideoListener").setStatic(cls)
                    .setAccessible()
                    .addParam(MobiReVideoListener.class, listener)
                    .execute();
            Logger.w("plugin setReVideoListener exec...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
