/*
 * FrameLayout wrapper that routes banner calls to either a bundled MobiView or a plugin MobiView
 * created by reflection. The constructor chooses once and sets isHost when the bundled view is
 * used. Each later call takes the bundled path when isHost is set, its flag argument is true, or
 * LoadController selects the local target; otherwise it invokes the plugin method by name. A
 * reflection failure in the setters and size getters re-calls the same method with flag true, so
 * the bundled view is created if needed and used. Keywords and the banner listener are held here
 * for load time and for getListener.
 */
package com.raldeto.component;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.callenia.base.common.Mobi;
import com.callenia.base.common.util.Json;
import com.raldeto.core.LoadController;
import com.raldeto.core.PluginManager;
import com.raldeto.export.BanListener;
import com.raldeto.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

class MobiViewProxy extends FrameLayout {
    /**
     * Bundled view; non-null once any call has taken the bundled path.
     */
    private com.callenia.base.mobile.MobiView localTarget;
    private Context context;
    private final LoadController loadController;
    private Class<?> mobiViewClass;
    private String unitId;
    /**
     * Set true whenever the bundled view is created, after which every call stays on that path.
     */
    private boolean isHost;
    /**
     * Plugin view instance, the receiver of every reflective call.
     */
    private Object invokeObject;
    /**
     * Keywords as JSON text, pushed to the active view only inside load.
     */
    private String userDataKeyWorks;
    /**
     * Held only so getListener can return it; neither view receives this object.
     */
    private MobiView.Listener listener;

    public MobiViewProxy(Context context) {
        super(context);
        this.context = context;
        this.loadController = LoadController.newInstance();
        // Any reflection failure while building the plugin view falls back to the bundled view.
        try {
            initMobiView(context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            resetInitMobiView(context, true);
        }
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
        handlerSetUnitId(unitId, false);
    }

    /**
     * flag true forces the bundled path; the catch re-enters with true, so one reflection failure
     * moves this call to the bundled view.
     */
    private void handlerSetUnitId(String unitId, boolean flag) {
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            localTarget.setAdUnitId(unitId);
        } else {

            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                Method setAdUnitId = mobiViewClass.getMethod("setAdUnitId", PluginManager.getParamsType(String.class));
                setAdUnitId.invoke(invokeObject, PluginManager.getObjectArr(unitId));
                Logger.w("plugin handlerSetUnitId exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                handlerSetUnitId(unitId, true);
            }
        }
    }

    /**
     * 多尺寸展示
     */
    public void setASize(MobiSize mobiSize, boolean flag) {
        // The int from mobiSize.getSize() goes to both views; the plugin lookup uses primitive int
        // so the signature matches.
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            localTarget.setASize(mobiSize.getSize());
        } else {
            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                Method setASize = mobiViewClass.getMethod("setASize", PluginManager.getParamsType(Integer.TYPE));
                setASize.invoke(invokeObject, PluginManager.getObjectArr(mobiSize.getSize()));
                Logger.w("plugin setASize exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                setASize(mobiSize, true);
            }
        }
    }

    /**
     * 初始化 init mobiView
     */
    private void initMobiView(Context context) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Rollback or the local-target setting picks the bundled view; otherwise the plugin class
        // is built with the context, and reflection exceptions propagate to the constructor's
        // fallback.
        boolean rollBackFlag = loadController.isRollback();
        if (rollBackFlag || loadController.isLoadLocalTarget()) {
            localTarget = new com.callenia.base.mobile.MobiView(context);
            this.isHost = true;
        } else {
            mobiViewClass = PluginManager.getClass("com.raldeto.mobile.MobiView");
            Constructor<?> constructor = mobiViewClass.getConstructor(PluginManager.getParamsType(Context.class));
            invokeObject = constructor.newInstance(PluginManager.getObjectArr(context));
            isHost = false;
        }
    }

    /**
     * Builds the bundled view and switches this proxy to it for good when forced or when
     * LoadController selects the local target; otherwise it does nothing.
     */
    private void resetInitMobiView(Context context, boolean isHost) {
        if (isHost || loadController.isLoadLocalTarget()) {
            localTarget = new com.callenia.base.mobile.MobiView(context);
            this.isHost = true;
        }
    }

    /**
     * 获取宽度
     */
    public int getMobiViewWidth(boolean flag) {
        // Width comes from the active view; a plugin reflection failure returns the bundled view's
        // width instead, creating that view first.
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            return localTarget.getAdWidth();

        } else {

            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                Class mobiViewClass = this.mobiViewClass;
                Method getAdWidth = mobiViewClass.getMethod("getAdWidth");
                Logger.w("plugin getMobiViewWidth exec...");
                // The reflective result is cast to Integer and unboxed on return.
                Integer adWidth = (Integer) getAdWidth.invoke(invokeObject);
                return adWidth;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                return getMobiViewWidth(true);
            }
        }
    }

    /**
     * Same routing and fallback as getMobiViewWidth, applied to height.
     */
    public int getMobiViewHeight(boolean flag) {
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            return localTarget.getAdHeight();

        } else {

            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                Class mobiViewClass = this.mobiViewClass;
                Method getAdHeight = mobiViewClass.getMethod("getAdHeight");
                Logger.w("plugin getMobiViewHeight exec...");
                Integer adHeight = (Integer) getAdHeight.invoke(invokeObject);
                return adHeight;
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                return getMobiViewHeight(true);
            }
        }
    }

    /**
     * listener is stored before routing, so getListener returns it whichever view receives
     * banListener.
     */
    public void setBannerListener(MobiView.Listener listener, BanListener banListener, boolean flag) {
        this.listener = listener;
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            this.localTarget.setBanListener(banListener);
        } else {
            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                Method setBanListener = mobiViewClass.getMethod("setBanListener", PluginManager.getParamsType(BanListener.class));
                setBanListener.invoke(invokeObject, PluginManager.getObjectArr(banListener));
                Logger.w("plugin setBannerListener exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                setBannerListener(listener, banListener, true);
            }
        }
    }

    /**
     * 获取当前 框架广回调
     */
    public MobiView.Listener getListener() {
        return this.listener;
    }

    /**
     * Each view is torn down separately, since a fallback can leave both a plugin object and a
     * bundled view alive; plugin errors are ignored.
     */
    public void destroy() {
        if (localTarget != null) {
            localTarget.destroy();
        }
        if (mobiViewClass != null && invokeObject != null) {
            try {
                mobiViewClass.getMethod("destroy").invoke(invokeObject);
                Logger.w("plugin destroy exec...");
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Keywords are applied just before loading. On the bundled path, an uninitialized SDK only
     * logs a warning and skips the load with no callback. Plugin failures are swallowed here and
     * have no bundled fallback.
     */
    public void load(boolean flag) {
        if (isHost || flag || loadController.isLoadLocalTarget()) {
            if (this.localTarget == null) {
                resetInitMobiView(this.context, true);
            }
            if (!TextUtils.isEmpty(userDataKeyWorks)) {
                localTarget.setUserDataKeywords(userDataKeyWorks);
            }
            if (Mobi.isSdkInitialized()) {
                localTarget.loadA();
            } else {
                Logger.w("fish sdk unInitialized finish");
            }

        } else {

            try {
                if (mobiViewClass == null) {
                    resetInitMobiView(this.context, false);
                }
                setRemoteKeyWorks(mobiViewClass);
                mobiViewClass.getMethod("loadA").invoke(invokeObject);
                Logger.w("plugin load exec...");
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * A non-Activity context fails the cast and yields null; a null context also yields null.
     */
    public Activity getActivity() {
        try {
            return (Activity) context;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs only with a class and non-empty keywords; errors just print a stack trace, so load
     * still goes on to call loadA.
     */
    private void setRemoteKeyWorks(Class<?> mobiStyleClass) {
        if (mobiStyleClass != null && !TextUtils.isEmpty(userDataKeyWorks)) {
            try {
                Method setUserDataKeywords = mobiViewClass.getMethod("setUserDataKeywords",
                        PluginManager.getParamsType(String.class));
                setUserDataKeywords.invoke(invokeObject, userDataKeyWorks);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stored as JSON; reaches the view on the next load call.
     */
    public void setUserdataKeyWorks(Map<String, String> params) {
        this.userDataKeyWorks = Json.mapToJsonString(params);
    }
}
