/*
 * Sends debug text to the logcat logger and, when debugging is on, to an on-screen list in a
 * container held by the WebView's parent. Two static switches decide whether debugging is on:
 * debugEnabled, set from outside, and debugForced, set by setDebugVisible. isDebugEnabled is true
 * if either one is set. appendDebugText always logs, but only enabled sessions reach the overlay
 * or the tag-based log calls.
 */
package com.lanrera.android.hybrid;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;

public class DebugLogger {

    public static boolean debugEnabled;
    private static boolean debugForced;

    /**
     * Looks only in the WebView's direct parent. A WebView with no parent, or a parent without the
     * container, gives null, and callers then skip the overlay.
     */
    private static android.view.View findDebugContainer(android.webkit.WebView webView) {
        View webViewContainer = (View) webView.getParent();
        return webViewContainer != null ? webViewContainer.findViewById(R.id.hybrid_debug_container) : null;
    }

    public static void showDebugMessage(WebView webView, String message) {
        DebugLogger.appendDebugText(webView, message, Color.GRAY);
    }

    public static void appendDebugText(final WebView webView, final String message, final int color) {
        Logger.d("DebugHybrid", message);
        if (!isDebugEnabled()) {
            return;
        }
        final View debugContainer = findDebugContainer(webView);
        if (debugContainer == null) {
            return;
        }
        debugContainer.setVisibility(View.VISIBLE);
        debugContainer.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout mainLayout = (LinearLayout) debugContainer.findViewById(R.id.content_container);
                TextView textView = new TextView(webView.getContext());
                // The number is the child count before insertion, and the view goes in at index 0,
                // so the newest message sits on top; the third message shows as [2].
                textView.setText("[" + mainLayout.getChildCount() + "]" + message);
                textView.setPadding(20, 20, 20, 20);
                textView.setTextColor(color);
                mainLayout.addView(textView, 0);
            }
        });
    }

    public static void setDebugVisible(WebView webView, boolean visible) {
        DebugLogger.debugForced = visible;

        View debugContainer = findDebugContainer(webView);
        if (debugContainer != null) {
            // Visibility follows the OR of both switches, so passing false still leaves the
            // container visible while debugEnabled is true.
            debugContainer.setVisibility(DebugLogger.isDebugEnabled() ? View.VISIBLE : View.GONE);
        }
    }


    public static void logDebug(String tag, String message) {
        if (!isDebugEnabled()) {
            return;
        }
        Logger.d(tag, message);
    }

    public static boolean isDebugEnabled() {
        return debugForced || debugEnabled;
    }

    public static void logError(String tag, String message) {
        if (!isDebugEnabled()) {
            return;
        }
        Logger.e(tag, message);
    }



}
