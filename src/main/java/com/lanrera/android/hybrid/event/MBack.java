/*
 * Handles the hardware back key. A listening web page gets first refusal, then the WebView
 * history, then the caller. The back handler method also lets the page request back actions
 * itself.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

/**
 * 实现android物理返回键回退到webview前页面
 */
public class MBack extends EventBase {


    public MBack() {
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.MBack";
    }

    /**
     * 执行物理返回键操作，相当于一个按键操作，优先当前的页面的返回监听处理器{@link #listen(com.lanrera.android.hybrid.method.HandlerMethodInfo.WebNotifier)}
     */
    public boolean onBackPressed() {
        // If a page listener is registered, onEvent returns true and the key is treated as
        // consumed without touching history.
        if (onEvent(null)){
            return true;
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            // false tells the caller this handler did not consume the key.
            return false;
        }
    }

    @HandlerMethod
    public void back(@Parameter(value = "value") int value) {
        // 0 does nothing, 1 goes back in WebView history, 2 runs Activity.onBackPressed, 3
        // finishes the Activity, and other values are ignored.
        switch (value) {
            case 0:
                break;
            case 1: //web页面返回上一页
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    break;
                }
            // With value 1 and no history, case 1 has no break, so control falls into case 2 and
            // the Activity's back handling runs.
            case 2:
                mActivity.onBackPressed();
                break;
            case 3://web页面主动关闭当前页面
                mActivity.finish();
                break;
            default:
                break;

        }

    }

}
