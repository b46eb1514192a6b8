/*
 * Helpers for tearing down and configuring WebViews. destroyWebView walks two system listener
 * lists by reflection, the accessibility manager's state-change listeners and the application's
 * component callbacks, and in each removes the first entry whose mContainerView field refers to
 * the given WebView. removeFromParent detaches a view from its parent, and enableThirdPartyCookies
 * turns on third-party cookies for one WebView.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mason.meizu.reflect.RInstance;
import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebViewUtils {

    /* Unregisters, via reflection, the system listeners that still hold the given WebView. */
    public static void destroyWebView(Context context, WebView webView) {
        // Each list is searched inside its own try, so a failure in the first search still lets
        // the second run; errors are logged, never thrown.
        try {
            final AccessibilityManager accessibilityManager =
                    (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            final RInstance iManager = new RInstance(
                    AccessibilityManager.class,
                    accessibilityManager);
            final CopyOnWriteArrayList<AccessibilityManager.AccessibilityStateChangeListener> list =
                    (CopyOnWriteArrayList<AccessibilityManager.AccessibilityStateChangeListener>) iManager.getValue("mAccessibilityStateChangeListeners");
            for (final AccessibilityManager.AccessibilityStateChangeListener l : list) {
                WebView v;
                // Listeners of other classes have no mContainerView field and throw here; they are
                // skipped.
                try {
                    RInstance internal = new RInstance(l.getClass(), l);
                    v = (WebView) internal.getValue("mContainerView");
                } catch (Exception te) {
                    continue;
                }
                // Matches by identity, and only the first match is removed. Iterating a
                // CopyOnWriteArrayList uses a snapshot, so a removal made during the loop does not
                // disturb it.
                if (v == webView) {
                    accessibilityManager.removeAccessibilityStateChangeListener(l);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("WebViewUtils", "reflectDestroyWebview1: " + e);
        }

        try {
            // The application context must be an Application; a failed cast is caught and logged
            // below.
            final Application application = (Application) context.getApplicationContext();
            final RInstance iApplication = new RInstance(Application.class, application);
            final ArrayList<ComponentCallbacks> list = (ArrayList<ComponentCallbacks>) iApplication.getValue("mComponentCallbacks");
            for (final ComponentCallbacks l : list) {
                WebView v;
                try {
                    RInstance lInstance = new RInstance(l.getClass(), l);
                    // this$0 holds the enclosing instance of an inner-class callback; that
                    // enclosing object is expected to carry mContainerView.
                    final Object d = lInstance.getValue("this$0");
                    RInstance dInstance = new RInstance(d.getClass(), d);
                    v = (WebView) dInstance.getValue("mContainerView");
                } catch (Exception te) {
                    continue;
                }
                // Leaving the loop right after unregistering means this ArrayList is not iterated
                // again once it has changed.
                if (v == webView) {
                    application.unregisterComponentCallbacks(l);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.e("WebViewUtils", "reflectDestroyWebview2: " + e);
        }
    }

    public static void removeFromParent(final View webView) {
        // Does nothing for a null view or one whose parent is not a ViewGroup.
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            final ViewGroup iParent = (ViewGroup) webView.getParent();
            iParent.removeView(webView);
        }
    }

    /**
     * 允许第三方cookie，低版本通过反射设置
     */
    public static void enableThirdPartyCookies(WebView webView) {
        // The public CookieManager call is used from Lollipop on; otherwise a WebSettings method is
        // invoked reflectively.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            // A failure of the reflective call is only logged, and the WebView keeps its current
            // cookie setting.
            RInstance rInstance = new RInstance(WebSettings.class, webView.getSettings());
            try {
                rInstance.execute("setAcceptThirdPartyCookies",
                        boolean.class, true);
            } catch (Exception e) {
                Logger.e("WebViewUtils", "setAcceptThirdPartyCookies: " + e);
            }
        }
    }


}
