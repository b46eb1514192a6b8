/*
 * Loads splash ads through either a bundled splash class or a plugin class reached by reflection.
 * The constructor tries to build a plugin instance unless LoadController selects the local target,
 * and falls back to a local one on failure. loadSplashProxy uses the plugin object only when it
 * exists and local loading is not selected. A reflection failure during a plugin load retries with
 * checkFlag true, which forces the local path. Keywords are kept as JSON and applied to whichever
 * object performs the load.
 */
package com.raldeto.component;

import android.content.Context;
import android.text.TextUtils;

import com.callenia.base.common.Mobi;
import com.callenia.base.common.util.Json;
import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.export.MobiSplashListener;
import com.raldeto.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

class MobiSplashProxy {
    /**
     * Bundled splash, created at construction on the local path or lazily when a load falls back
     * to it.
     */
    private com.callenia.splash.MobiSplash localSplash;
    private Context context;
    private Class<?> splashClass;
    private LoadController loadController;
    /**
     * Plugin splash instance; null after a failed plugin construction or when the local target was
     * chosen, which sends loads down the local path.
     */
    private Object splash;
    private String userDataKeyWords;

    public MobiSplashProxy(Context context) {
        this.context = context;
        this.loadController = LoadController.newInstance();
        initSplash(context, false);
    }

    public void loadSplashProxy(String mPlacementKey, MobiSplashListener listener, int timeout, boolean checkFlag) {
        // Local path when forced, when no plugin instance exists, or when LoadController selects
        // it.
        if (checkFlag || splash == null || loadController.isLoadLocalTarget()) {
            if (this.localSplash == null) {
                // Passing true always builds the bundled splash.
                initSplash(this.context, true);
            }
            if (!TextUtils.isEmpty(userDataKeyWords)) {
                localSplash.setUserDataKeyWords(userDataKeyWords);
            }
            // Without an initialized SDK the load is dropped with a warning and the listener is
            // told it failed.
            if (Mobi.isSdkInitialized()) {
                localSplash.loadSplash(mPlacementKey, listener, timeout);
            } else {
                Logger.w("fish sdk unInitialized finish.can't not load");
                listener.onError(-1, "fish sdk unInitialized");
            }

        } else {
            try {
                // Looked up on each load, replacing the class stored at construction.
                splashClass = PluginManager.getClass("com.raldeto.splash.MobiSplash");
                setUserDataKey(splashClass);
                Method method = splashClass.getMethod("loadSplash",
                        PluginManager.getParamsType(String.class, MobiSplashListener.class, Integer.TYPE));
                method.invoke(splash, PluginManager.getObjectArr(mPlacementKey, listener, timeout));
                Logger.w("plugin loadSplashProxy exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Retrying with checkFlag true forces the local branch, so this recursion happens
                // at most once.
                loadSplashProxy(mPlacementKey, listener, timeout, true);
            }
        }
    }

    /**
     * Errors are swallowed, so a plugin that lacks this setter still loads, only without keywords.
     */
    private void setUserDataKey(Class<?> splashClass) {
        try {
            if (TextUtils.isEmpty(userDataKeyWords)) {
                return;
            }
            if (splashClass != null) {
                Method setUserDataKeyWords = splashClass.getMethod("setUserDataKeyWords",
                        PluginManager.getParamsType(String.class));
                setUserDataKeyWords.invoke(splash, userDataKeyWords);
            }
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
        }
    }

    /**
     * flag true forces the bundled splash. The catch re-enters with true, so a failed plugin
     * construction leaves localSplash set and splash null.
     */
    private void initSplash(Context context, boolean flag) {
        if (flag || loadController.isLoadLocalTarget()) {
            localSplash = new com.callenia.splash.MobiSplash(context);
        } else {
            try {
                splashClass = PluginManager.getClass("com.raldeto.splash.MobiSplash");
                Constructor<?> constructor = splashClass.getConstructor(PluginManager.getParamsType(Context.class));
                splash = constructor.newInstance(PluginManager.getObjectArr(context));
                Logger.w("plugin initSplash exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
                initSplash(context, true);
            }
        }
    }

    /**
     * Stored as JSON text; takes effect on the next loadSplashProxy call.
     */
    public void setUserDataKeyWords(Map<String, String> userData) {
        if (userData == null) {
            this.userDataKeyWords = "";
        }
        this.userDataKeyWords = Json.mapToJsonString(userData);
    }
}
