/*
 * Lets a WebView page download and install apps, read install status, fetch the shared device
 * parameters and set the clipboard. Each install call gets the AutoInstallManager singleton with
 * the stored context and passes the page's arguments through unchanged, so results and side
 * effects come from that manager.
 */
package com.lanrera.android.hybrid.support.browser.jsinterface;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrera.android.hybrid.support.browser.download.AutoInstallManager;

/**
 * 用于浏览器页面中app下载和安装
 */

public class AppInstallJsInterface {
    private Context context;

    /**
     * Keeps only the application context, so the bridge holds no reference to the activity or
     * other component passed in.
     */
    public AppInstallJsInterface(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * app下载及安装
     * @param id 在市场的id
     * @param packageName 包名
     */
    @JavascriptInterface
    public void installAppByID(final int id, String packageName) {
        AutoInstallManager.getInstance(context).launchOrDownloadById(id, packageName);
    }
    /**
     * app下载及安装
     * @param url 从url下载app
     */
    @JavascriptInterface
    public void downloadAndInstallApp(String url) {
        AutoInstallManager.getInstance(context).downloadFromUrl(url);
    }

    /**
     * 检查app是否安装
     * @param packageName 包名
     * @param versionCode 版本号
     * @return 安装状态
     */
    @JavascriptInterface
    public int isAppInstalled(String packageName, int versionCode) {
         // The int goes back to JavaScript as is; its meaning is set by getInstallStatus.
         return AutoInstallManager.getInstance(context).getInstallStatus(packageName, versionCode);
    }

    /**
     * 安装app
     * @param packageName 包名
     * @param versionCode 版本号
     */
    @JavascriptInterface
    public void installApp(String packageName, int versionCode) {
        AutoInstallManager.getInstance(context).installOrUpdate(packageName, versionCode);
    }

    @JavascriptInterface
    public String getCommonParameter() {
        return BrowserUtils.getCommonParameterJson(context);
    }

    @JavascriptInterface
    public void setClipContent(String content) {
        // Writes the string as plain text to the system clipboard, replacing what was there.
        ClipboardManager clipManager = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipManager.setText(content);
    }
}
