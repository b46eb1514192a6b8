/*
 * Builds hybrid instances by reflection. A class name is resolved to a subclass of AbsHybrid. When
 * the name is empty or cannot be resolved, a process-wide default is used, which starts as Hybrid.
 * The chosen class must have an (Activity, WebView) constructor, since that is the signature
 * invoked.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mason.meizu.reflect.RClass;
import com.lanrera.android.logger.Logger;

public class HybridFactory {
    private static final String TAG = "HybridFactory";

    private static Class<? extends AbsHybrid> sDefaultHybridClass = Hybrid.class;

    /**
     * 创建Hybrid
     * @param activity
     * @param webView
     * @param hybridClassName 要创建的Hybrid名
     * @return AbsHybrid
     */
    public static AbsHybrid create(Activity activity, WebView webView, String hybridClassName) {
        Class<? extends AbsHybrid> clazz = getAbsFlymeHybridfromClassName(hybridClassName);
        if (clazz == null) {
            clazz = sDefaultHybridClass;
        }
        RClass rClass = new RClass(clazz);
        try {
            // Any reflective failure, including a missing constructor or one that throws, becomes
            // an IllegalArgumentException with the cause attached.
            return (AbsHybrid) rClass.newInstance(Activity.class, activity, WebView.class, webView);
        } catch (Exception e) {
            throw new IllegalArgumentException("HybridFactory-The create progress should be OK!!!", e);
        }
    }

    private static Class<? extends AbsHybrid> getAbsFlymeHybridfromClassName(String clazzName) {
        if (TextUtils.isEmpty(clazzName)) {
            return null;
        }
        try {
            // asSubclass rejects classes that are not AbsHybrid subclasses. That, an unknown name,
            // or a failed class load all end in null after the stack trace is printed.
            return Class.forName(clazzName).asSubclass(AbsHybrid.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置默认的 Hybrid
     * @param hybridClass 默认的 Hybrid Class
     */
    public static void setDefaultHybridClass(Class<? extends AbsHybrid> hybridClass) {
        // A null class leaves the current default in place and is only logged.
        if (hybridClass != null) {
            sDefaultHybridClass = hybridClass;
        } else {
            Logger.e(TAG, "setDefaultHybridClass for hybridClass param should not be null");
        }
    }

    /**
     * 设置默认的 Hybrid
     * @param className 默认的 Hybrid Class name
     */
    public static void setDefaultHybridClass(String className) {
        Class<? extends AbsHybrid> hybridClass = getAbsFlymeHybridfromClassName(className);
        if (hybridClass != null) {
            sDefaultHybridClass = hybridClass;
        } else {
            Logger.e(TAG, "setDefaultHybridClass for String went something wrong");
        }
    }
}
