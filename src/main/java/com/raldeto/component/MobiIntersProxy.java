/*
 * Routes interstitial calls either to an instance of a plugin class loaded through PluginManager
 * and driven by reflection, or to the bundled com.callenia MobiInters. The constructor picks one
 * target via LoadController and falls back to the bundled object if reflective construction
 * throws; isHost records the pick. Each call re-checks isHost, its local flag and
 * LoadController.isLoadLocalTarget(), and isReady, load and setIntersListener retry with local
 * true when reflection fails. User keywords are held as a JSON string and pushed to a target only
 * when load runs.
 */
package com.raldeto.component;

import android.app.Activity;
import android.text.TextUtils;

import com.callenia.base.common.Mobi;
import com.callenia.base.common.util.Json;
import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.export.IntersListener;
import com.raldeto.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

class MobiIntersProxy {
    private final LoadController loadController;
    private Activity activity;
    private com.callenia.inter.mobile.MobiInters localTarget;
    private Object invokeObj;
    private String unitId;
    /**
     * True when localTarget serves calls, false when the plugin's invokeObj does.
     */
    private boolean isHost;
    private Class<?> interClass = null;
    /**
     * JSON form of the last keyword map given to setUserDataKeyWords; null until then.
     */
    private String userDataKeyWorks;

    public MobiIntersProxy(Activity activity, String adUnitId) {
        this.activity = activity;
        this.unitId = adUnitId;
        loadController = new LoadController();
        try {
            initInter(activity, adUnitId);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            // Passing true makes resetInitInter build the bundled object regardless of
            // LoadController, so a failed plugin construction still leaves a usable target.
            resetInitInter(activity, adUnitId, true);
        }
    }

    public boolean isReady(boolean local) {
        if (!isHost && !local && !loadController.isLoadLocalTarget()) {
            try {
                Logger.w("plugin isReady exec...");
                return (boolean) interClass.getMethod("isReady").invoke(invokeObj);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Logger.w("plugin isReady has err...");
                // The retry reads localTarget; after a successful plugin construction localTarget
                // is null, so the answer is false.
                return isReady(true);
            }
        }
        if (null == localTarget) {
            return false;
        }
        return localTarget.isReady();
    }

    public void load(boolean local) {
        if (isHost || local || loadController.isLoadLocalTarget()) {
            if (null != localTarget) {
                if (!TextUtils.isEmpty(userDataKeyWorks)) {
                    localTarget.setUserDataKeywords(userDataKeyWorks);
                }
                // The bundled load is skipped, with only a warning, until Mobi reports the SDK
                // initialized; callers get no other signal.
                if (Mobi.isSdkInitialized()) {
                    localTarget.load();
                } else {
                    Logger.w("fish sdk unInitialized finish.can't not load");
                }
            }
        } else {
            try {
                setRemoteDateKeyWorks(interClass, invokeObj);
                interClass.getMethod("load").invoke(invokeObj);
                Logger.w("plugin load exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Retrying locally does nothing when localTarget was never built.
                load(true);
            }
        }
    }

    public void show() {
        if (isHost || loadController.isLoadLocalTarget()) {
            if (null != localTarget) {
                localTarget.show();
            }
        } else {
            try {
                // Reflection errors here are caught and ignored, with no retry on the bundled
                // object.
                interClass.getMethod("show").invoke(invokeObj);
                Logger.w("plugin show exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

            }
        }
    }

    /**
     * Tears down both targets when they exist, since either may have been built; a plugin destroy
     * failure is only printed.
     */
    public void destroy() {
        if (null != localTarget) {
            localTarget.destroy();
        }
        if (null != interClass && null != invokeObj) {
            try {
                interClass.getMethod("destroy").invoke(invokeObj);
                Logger.w("plugin destroy exec...");
            } catch (NoSuchMethodException | IllegalAccessException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIntersListener(IntersListener listener, boolean local) {
        if (!isHost && !local && !loadController.isLoadLocalTarget()) {
            try {
                // PluginManager.getParamsType and getObjectArr supply the parameter-type and
                // argument arrays for the reflective lookup and call.
                interClass.getMethod("setIntersListener",
                        PluginManager.getParamsType(IntersListener.class))
                        .invoke(invokeObj,
                                PluginManager.getObjectArr(listener));
                Logger.w("plugin setIntersListener exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                setIntersListener(listener, true);
            }
        } else {
            if (null != localTarget) {
                localTarget.setIntersListener(listener);
            }
        }
    }

    /**
     * Sends the stored keyword JSON to the plugin object's setUserDataKeywords(String); a missing
     * target, empty keywords or a reflection error all leave the plugin untouched.
     */
    private void setRemoteDateKeyWorks(Class<?> cls, Object object) {
        if (null == cls || null == object) {
            return;
        }
        if (TextUtils.isEmpty(userDataKeyWorks)) {
            return;
        }
        try {
            cls.getMethod("setUserDataKeywords", String.class).invoke(object,
                    userDataKeyWorks);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

        }
    }

    private void initInter(Activity activity, String adUnitId) throws
            NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        // Either LoadController check selects the bundled class; otherwise the plugin class is
        // looked up and constructed with (Activity, String), and any listed reflection exception
        // propagates to the constructor's fallback.
        if (loadController.isRollback() || loadController.isLoadLocalTarget()) {
            localTarget = new com.callenia.inter.mobile.MobiInters(activity,
                    adUnitId);
            Logger.w("cur inters load local..");
            isHost = true;
        } else {
            interClass = PluginManager.getClass("com.raldeto.mobile.MobiInters");
            invokeObj = interClass.getConstructor(PluginManager.getParamsType(Activity.class,
                    String.class))
                    .newInstance(PluginManager.getObjectArr(activity, adUnitId));
            Logger.w("cur inters load hotfix");
            isHost = false;
        }
    }

    private void resetInitInter(Activity activity, String adUnitId, boolean local) {
        if (local || loadController.isLoadLocalTarget()) {
            localTarget = new com.callenia.inter.mobile.MobiInters(activity,
                    adUnitId);
            isHost = true;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setUserDataKeyWords(final Map<String, String> userKeyWords) {
        // Only stores the JSON; it reaches a target on the next load, so call this before load.
        userDataKeyWorks = Json.mapToJsonString(userKeyWords);
    }
}
