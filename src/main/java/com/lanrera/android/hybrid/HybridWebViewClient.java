/*
 * Page-load client that tracks failed URLs, drives a placeholder view through its loading and
 * error states, and routes links into the hybrid. onPageStarted clears the URL's failure mark,
 * shows the placeholder and schedules a timeout on a main-thread handler. The error callbacks
 * record failing URLs. onPageFinished cancels the timeout and chooses between success and the
 * error placeholder by whether the URL was recorded. supportFlag gates all placeholder work, and
 * onDestroy stops the handler.
 */
package com.lanrera.android.hybrid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.lanrera.android.hybrid.utils.NetworkUtil;
import com.lanrera.android.logger.Logger;

import java.util.HashSet;

public class HybridWebViewClient extends WebViewClient {
    private static final String TAG = "HybridWebViewClient";

    /**
     * 超时错误码
     */
    public static final int TIME_CODE = 408;
    /**
     * 超时设置 2分钟
     */
    public static final long timeOut = 2 * 60 * 1000;

    /**
     * 无特定flag
     */
    public static final int SUPPORT_FLAG_NONE = 0x00000000;
    /**
     * 支持加载中
     */
    public static final int SUPPORT_FLAG_LOADING = 0x00000001;
    /**
     * 支持网络错误,无网络
     */
    public static final int SUPPORT_FLAG_NETWORK = 0x00000002;
    /**
     * 全部flag支持
     */
    public static final int SUPPORT_FLAG_ALL = 0x0000FFFF;

    private static final int MAX_PROGRESS = 100;
    /**
     * 可以通过搭配{@link HybridWebViewClient#SUPPORT_FLAG_ALL} 来选择具体要显示的状态
     */
    private int supportFlag = SUPPORT_FLAG_ALL;
    /**
     * 缺省页面
     */
    private HybridExtraView mExtraView;
    /**
     * url 发生错误
     */
    private HashSet<String> failedUrlList = new HashSet<>();
    /**
     * mHybrid 引用
     */
    protected AbsHybrid mHybrid;
    /**
     * Bound to the main looper, so timeout checks run on the UI thread; the field is null after
     * onDestroy.
     */
    private Handler mHandler;
    private TimeOutRunnable mTimeOutRunnable;

    public HybridWebViewClient(AbsHybrid mHybrid, int supportFlag, boolean isNeedExtraView) {
        this.mHybrid = mHybrid;
        this.supportFlag = supportFlag;
        // Without this flag mExtraView stays null and every placeholder branch is skipped, though
        // failures are still tracked.
        if (isNeedExtraView) {
            mExtraView = mHybrid.getHybridExtraView();
        }

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 释放超时任务
     */
    public void onDestroy(){
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
            mTimeOutRunnable = null;
        }
    }



    @Override
    public void onPageFinished(final WebView view, String url) {
        if (null != mHandler){
            // Cancels the pending timeout for the load that just finished.
            mHandler.removeCallbacksAndMessages(null);
        }

        // A URL counts as successful unless an error callback, or the timeout, recorded it after
        // its onPageStarted.
        boolean isSuccess = !failedUrlList.contains(url);

        if (isSuccess){
            onSuccess(view, url);
        }

        if (supportFlag > 0) {
            // Both conditions are needed. With supportFlag equal to SUPPORT_FLAG_LOADING (1), a
            // failed page gives 1 & 2 = 0 and takes the else branch, which removes the placeholder
            // instead.
            if (!isSuccess && (supportFlag & SUPPORT_FLAG_NETWORK) != 0) {
                // 错误页面，显示缺省页
                if (null != mExtraView) {
                    mExtraView.setVisibility(View.VISIBLE);
                    if (NetworkUtil.isNetworkConnected(view.getContext())) {
                        mExtraView.onFail();
                    }else{
                        mExtraView.onNoNetwork();
                    }
                    mExtraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Connectivity is checked again at click time: if it is back, the page
                            // reloads; otherwise the system settings screen opens.
                            if (NetworkUtil.isNetworkConnected(view.getContext())) {
                                view.reload();
                            }else {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                mHybrid.getActivity().startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                // Removing all child views takes the placeholder out of the WebView.
                view.removeAllViews();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.e(TAG, "onReceivedError-"  + errorCode + "-" + description + "-" + failingUrl );
        // onPageFinished later checks this set; the timeout also reports through this overload.
        failedUrlList.add(failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only API 23 and above record through this form; below that, the four-argument overload
        // does. Subresource failures are recorded under their own URLs, so they mark the page only
        // when the URL is the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String url = request.getUrl().toString();
            Logger.e(TAG, "onReceivedError-"  + error.getErrorCode() + "-" + error.getDescription() + "-" + url );
            failedUrlList.add(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failedUrlList.remove(url);

        if (supportFlag > 0) {
            if (null != mExtraView) {
                // 网络加载或者网络错误替换webview
                WebView w = view;
                // 确保该functionView只会添加一次, 然后做显示隐藏
                w.removeAllViews();
                int index = w.indexOfChild(mExtraView);
                if (index < 0) {
                    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                            AbsoluteLayout.LayoutParams.MATCH_PARENT,
                            AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0);
                    w.addView(mExtraView, params);
                }
                // An empty listener replaces the reload or settings listener that an earlier
                // failure may have set, so clicks during loading do nothing.
                mExtraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                if ((supportFlag & SUPPORT_FLAG_LOADING) > 0) {
                    mExtraView.setVisibility(View.VISIBLE);
                    mExtraView.onLoading();
                } else {
                    mExtraView.setVisibility(View.GONE);
                }

                // Any earlier timeout is cancelled first, so only the latest load can time out;
                // the timeout is scheduled only when a placeholder exists.
                mHandler.removeCallbacksAndMessages(null);
                mTimeOutRunnable = new TimeOutRunnable(url);
                mHandler.postDelayed(mTimeOutRunnable, timeOut);

            }
        }
    }

    /**
     * ssl 错误
     * @param view
     * @param handler
     * @param error SslError
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书错误时取消加载
        handler.cancel();
    }


    /**
     * Hook for subclasses, called from onPageFinished only for URLs not recorded as failed, and
     * before the placeholder handling.
     */
    public void onSuccess(final WebView view, String url) {
        // 没有错误完全加载完成
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every intercepted URL is shown decoded in the debug overlay; when the hybrid returns
        // true, the WebView does not load the URL itself.
        DebugLogger.showDebugMessage(mHybrid.getWebView(), "[<<] " + Uri.decode(url));
        return mHybrid.handleUrl(Uri.parse(url).getScheme(), url);
    }

    class TimeOutRunnable implements Runnable {
        private String url;
        public TimeOutRunnable(String url){
            this.url = url;
        }
        @Override
        public void run() {
            // If the page is still below full progress, the URL is recorded as failed with code
            // 408 and loading stops, so a later onPageFinished for it treats it as failed.
            if (mHybrid.getWebView().getProgress() < MAX_PROGRESS) {
                onReceivedError(mHybrid.getWebView(), TIME_CODE, "time out ", url);
                mHybrid.getWebView().stopLoading();
            }
            mHandler.removeCallbacks(this);
        }
    }

}
