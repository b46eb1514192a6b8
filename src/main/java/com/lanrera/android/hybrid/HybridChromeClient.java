/*
 * Chrome callbacks for the hybrid WebView. JavaScript console output is copied into the debug
 * overlay in red, and geolocation requests are answered through a confirmation dialog. The
 * activity and the WebView are taken once from the hybrid at construction.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class HybridChromeClient extends WebChromeClient {
    private Activity activity;
    private WebView webView;


    public HybridChromeClient(AbsHybrid mHybrid) {
        this.activity = mHybrid.getActivity();
        this.webView = mHybrid.getWebView();
    }
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message = consoleMessage.message();
        int line = consoleMessage.lineNumber();
        String sourceID = consoleMessage.sourceId();
        // The text goes to appendDebugText, which also writes it to logcat. The super call returns
        // the default result, so the message is not marked as handled here.
        String text = String.format("[%s] sourceID: %s lineNumber: %d message: %s",
                consoleMessage.message(), sourceID, line, message);
        DebugLogger.appendDebugText(webView, "[console]" + text, Color.RED);
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final GeolocationPermissions.Callback callback) {
        // A missing or finishing activity cannot host a dialog, so the request is denied at once
        // and the WebView is not left waiting for an answer.
        if (activity == null || activity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // Every way out of the dialog invokes the callback once: OK grants, while Cancel and
        // dismissal by back or an outside touch deny. The final false means the choice is not
        // remembered.
        new AlertDialog.Builder(activity)
                .setTitle(origin)
                .setMessage("允许该网页获取您的位置信息吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

}
