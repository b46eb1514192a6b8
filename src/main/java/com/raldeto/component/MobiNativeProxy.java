/*
 * Routes native ad calls either to a plugin MobiNati instance driven by reflection or to the
 * bundled MobiNati, choosing at construction through LoadController and falling back to the
 * bundled object when reflective construction fails. The renderer and request methods re-check
 * isHost, their local flag and isLoadLocalTarget(), and retry with local true on a reflection
 * failure. Their local paths build the bundled object lazily through resetInitWithLocal, which
 * also sets isHost, so after one fallback all later calls stay on the bundled object. Keywords are
 * kept as JSON and pushed to the chosen target only inside makeRequest.
 */
package com.raldeto.component;

import android.content.Context;
import android.text.TextUtils;

import com.callenia.base.common.Mobi;
import com.callenia.base.common.util.Json;
import com.callenia.natistat.nati.MobiNati;
import com.callenia.natistat.nati.MobiStaticNatiARenderer;
import com.callenia.nativideo.nati.MobiVideoNatiARenderer;
import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.export.MediaViewBinder;
import com.raldeto.export.MobiNatListener;
import com.raldeto.export.ViewBinder;
import com.raldeto.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

class MobiNativeProxy {
    private final LoadController loadController;
    private MobiNati localTarget;
    private Object natInstance;
    private Context context;
    private String unitId;
    /**
     * Kept so a bundled MobiNati built lazily after a plugin failure still receives the caller's
     * listener.
     */
    private MobiNatListener listener;

    private Class<?> natiClass;
    /**
     * True once the bundled localTarget serves calls; set by initNati or resetInitNati.
     */
    private boolean isHost;
    private String userDataKeyWords;

    public MobiNativeProxy(Context context, String unitId, MobiNatListener listener) {
        this.context = context;
        this.unitId = unitId;
        this.listener = listener;
        loadController = new LoadController();
        try {
            initNati(context, unitId, listener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            // Passes true, so after a plugin failure the bundled object is built at once and
            // later calls use it.
            resetInitNati(context, unitId, listener, true);
        }
    }

    public void setStaticRenderer(final ViewBinder adRenderer, boolean local) {
        if (isHost || local || loadController.isLoadLocalTarget()) {
            // Ensures localTarget exists before use, since this branch is also reached as a
            // fallback after plugin construction.
            resetInitWithLocal();
            MobiStaticNatiARenderer renderer = new MobiStaticNatiARenderer(adRenderer);
            localTarget.registerAdRenderer(renderer);
        } else {
            try {
                // The plugin renderer is built from the same ViewBinder and registered through a
                // registerAdRenderer looked up with the types PluginManager gives for Object.
                Class<?> cls = PluginManager.getClass("com.raldeto.nati.MobiStaticNatiARenderer");
                Object remoteRenderObj = cls.getConstructor(
                        PluginManager.getParamsType(ViewBinder.class)).newInstance(
                        PluginManager.getObjectArr(adRenderer));
                natiClass.getMethod("registerAdRenderer", PluginManager.getParamsType(Object.class))
                        .invoke(natInstance, PluginManager.getObjectArr(remoteRenderObj));
                Logger.w("plugin static registerAdRenderer exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                    | InvocationTargetException e) {
                // Covers failures both in building the plugin renderer and in registering it.
                setStaticRenderer(adRenderer, true);
            }
        }
    }

    public void setVideoRenderer(final MediaViewBinder adRenderer, boolean local) {
        if (isHost || local || loadController.isLoadLocalTarget()) {
            resetInitWithLocal();
            MobiVideoNatiARenderer renderer = new MobiVideoNatiARenderer(adRenderer);
            localTarget.registerAdRenderer(renderer);
        } else {
            try {
                Class<?> cls = PluginManager.getClass("com.raldeto.nati.MobiVideoNatiARenderer");
                Object remoteRenderObj = cls.getConstructor(
                        PluginManager.getParamsType(MediaViewBinder.class)).newInstance(
                        PluginManager.getObjectArr(adRenderer));
                natiClass.getMethod("registerAdRenderer", PluginManager.getParamsType(Object.class))
                        .invoke(natInstance, PluginManager.getObjectArr(remoteRenderObj));
                Logger.w("plugin video registerAdRenderer exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                    | InvocationTargetException e) {
                // Same fallback as the static renderer, using the bundled video renderer.
                setVideoRenderer(adRenderer, true);
            }
        }
    }

    public void makeRequest(boolean local) {
        if (isHost || local || loadController.isLoadLocalTarget()) {
            resetInitWithLocal();
            // Keywords are applied before the request so it carries them; empty or unset keywords
            // are not sent.
            if (!TextUtils.isEmpty(userDataKeyWords)) {
                localTarget.setUserDataKeyWords(userDataKeyWords);
            }
            // Without an initialized SDK the request is skipped with only a warning.
            if (Mobi.isSdkInitialized()) {
                localTarget.makeRequest();
            } else {
                Logger.w("fish sdk unInitialized finish.can't not load");
            }
        } else {
            try {
                setRemoteUserDataKeyWorks(natiClass, natInstance);
                natiClass.getMethod("makeRequest").invoke(natInstance);
                Logger.w("plugin makeRequest exec...");
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Retrying locally builds the bundled MobiNati if needed and sets isHost, so later
                // calls also go local.
                makeRequest(true);
            }
        }
    }

    /**
     * Pushes the stored keyword JSON to the plugin's setUserDataKeyWords(String); reflection
     * errors are printed and the request still proceeds.
     */
    private void setRemoteUserDataKeyWorks(Class<?> cls, Object object) {
        if (null == cls || null == object) {
            return;
        }
        if (TextUtils.isEmpty(userDataKeyWords)) {
            return;
        }
        try {
            cls.getMethod("setUserDataKeyWords", String.class).invoke(object,
                    userDataKeyWords);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void setUserDataKeyWords(final Map<String, String> userKeyWords) {
        // Stored only; it takes effect on the next makeRequest.
        userDataKeyWords = Json.mapToJsonString(userKeyWords);
    }

    /**
     * Both targets may exist after a fallback, so each is destroyed if present; plugin errors are
     * ignored.
     */
    public void destroy() {
        if (null != localTarget) {
            localTarget.destroy();
        }
        if (null != natiClass && null != natInstance) {
            try {
                natiClass.getMethod("destroy").invoke(natInstance);
                Logger.w("plugin destroy exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

            }
        }
    }

    private void resetInitWithLocal() {
        if (null == localTarget) {
            resetInitNati(context, unitId, listener, true);
        }
    }

    private void resetInitNati(Context context, String adUnitId, MobiNatListener
            natiEventListener, boolean local) {
        // Builds only when forced or when LoadController asks for the local target; otherwise
        // localTarget and isHost are left as they were.
        if (local || loadController.isLoadLocalTarget()) {
            localTarget = new MobiNati(context, adUnitId);
            localTarget.setNatListener(natiEventListener);
            isHost = true;
        }
    }

    private void initNati(Context context, String adUnitId, MobiNatListener
            natiEventListener) throws
            NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {
        // A rollback or a local-target request builds the bundled object; otherwise the plugin
        // class is constructed with (Context, String) and given the listener, and any listed
        // reflection exception reaches the constructor's catch.
        final boolean rollBack = loadController.isRollback();
        if (rollBack || loadController.isLoadLocalTarget()) {
            localTarget = new MobiNati(context, adUnitId);
            localTarget.setNatListener(natiEventListener);
            isHost = true;
        } else {
            natiClass = PluginManager.getClass("com.raldeto.nati.MobiNati");
            natInstance = natiClass.getConstructor(PluginManager.getParamsType(Context.class,
                    String.class)).newInstance(PluginManager.getObjectArr(context, adUnitId));
            natiClass.getMethod("setNatListener", PluginManager.getParamsType(MobiNatListener.class))
                    .invoke(natInstance, PluginManager.getObjectArr(natiEventListener));
            isHost = false;
        }
    }
}
