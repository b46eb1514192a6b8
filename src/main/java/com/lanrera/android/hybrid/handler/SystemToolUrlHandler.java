/*
 * Gives the web page two system tools: decoding a Base64 string into a file in the app's runtime
 * cache, and copying text to the clipboard. base64ToFile works off the UI thread in an AsyncTask.
 * Through the page callback it reports the saved file's absolute path, or null when decoding or
 * creating the file fails. plainFileName keeps only the last path segment of the requested name
 * before the file is created.
 */
package com.lanrera.android.hybrid.handler;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.FileUtil;

import java.io.File;

public class SystemToolUrlHandler extends BaseUrlHandler {

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SystemToolUrlHandler";
    }

    @HandlerMethod
    public void base64ToFile(@Parameter("base64Str") final String base64Str, @Parameter("flag") final int flag,
                             @Parameter("fileName") final String fileName,
                             @CallBack final HandlerMethodInfo.InvokeWebCallback callback) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... unused) {
                byte[] bytes;
                String filePath;
                try {
                    // flag is the android.util.Base64 flag set chosen by the page. Bad input makes
                    // decode throw IllegalArgumentException, which the catch below turns into a
                    // null result.
                    bytes = Base64.decode(base64Str, flag);
                    filePath = FileUtil.
                            createRuntimeCacheFile(mActivity, plainFileName(fileName)).
                            getAbsolutePath();
                } catch (RuntimeException e) {
                    callback.onResult(null);
                    return null;
                }
                // Runs outside the try, so only decoding and file creation map to the null
                // callback.
                FileUtil.bytes2File(filePath, bytes);
                // onResult is invoked on the AsyncTask worker thread, not the UI thread.
                callback.onResult(filePath);
                return null;
            }
        }.execute();


    }

    /**
     * Strips directory parts from the page-supplied name: backslashes become slashes, then
     * File.getName keeps the last segment. For example, "a\..\b.txt" becomes "a/../b.txt" and then
     * "b.txt". A bare "." or ".." becomes an empty string, and null stays null.
     */
    private static String plainFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName.replace('\\', '/')).getName();
        if (name.equals(".") || name.equals("..")) {
            return "";
        }
        return name;
    }

    @HandlerMethod
    public void copyToClipboard(
            @Parameter("content") final String content) {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents using ClipboardManager's text-only setText.
        cmb.setText(content);
    }


}
