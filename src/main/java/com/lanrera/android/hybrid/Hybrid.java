/*
 * Default hybrid entry that wires a WebView to a registry of URL handlers and events. The
 * constructors only store the base URL and create the registry, the back handler and the activity
 * event. configWebView must run before any handlers exist, since it registers them and installs
 * the back-key listener. URLs whose scheme matches the configured scheme go to the registry first
 * and otherwise fall back to the parent class. Lifecycle calls are forwarded to the activity
 * event, and onDestroy drops the registry.
 */
package com.lanrera.android.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lanrera.android.hybrid.event.ActivityEvent;
import com.lanrera.android.hybrid.event.AppLoadingEvent;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.hybrid.event.FileLoadingEvent;
import com.lanrera.android.hybrid.event.MBack;
import com.lanrera.android.hybrid.event.NetworkEvent;
import com.lanrera.android.hybrid.event.RefreshEvent;
import com.lanrera.android.hybrid.handler.ActionBarUrlHandler;
import com.lanrera.android.hybrid.handler.AppInfoUrlHandler;
import com.lanrera.android.hybrid.handler.CommonUIUrlHandler;
import com.lanrera.android.hybrid.handler.DebugUrlHandler;
import com.lanrera.android.hybrid.handler.DeviceInfoUrlHandler;
import com.lanrera.android.hybrid.handler.IntentHandler;
import com.lanrera.android.hybrid.handler.NetworkStatusUrlHandler;
import com.lanrera.android.hybrid.handler.SdkInfoUrlHandler;
import com.lanrera.android.hybrid.handler.SystemToolUrlHandler;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.handler.base.HandlerRegistry;

/**
 * 默认的Hybrid扩展入口类,提供常见功能的扩展.
 */
public class Hybrid extends AbsHybrid {
    /**
     * 前端调用的base地址
     */
    private String mBaseUrl;

    /**
     * 扩展url和事件集合
     */
    private HandlerRegistry mHandlerAndEventPool;
    /**
     * back的处理入口
     */
    private MBack mBack;

    private ActivityEvent mActivityEvent;

    /**
     * 构造方法
     * @param activity
     * @param webView
     */
    public Hybrid(Activity activity, WebView webView) {
        // Delegates with a null base URL and, through the next constructor, a null scheme.
        this(activity, null, webView);
    }

    /**
     * 构造方法
     * @param activity
     * @param baseUrl
     * @param webView
     */
    public Hybrid(Activity activity, String baseUrl, WebView webView) {
        this(activity, baseUrl, null, webView);
    }

    /**
     * 构造方法
     * @param activity
     * @param baseUrl
     * @param scheme
     * @param webView
     */
    public Hybrid(Activity activity, String baseUrl, String scheme, WebView webView) {
        super(activity, webView, scheme);
        this.mBaseUrl = baseUrl;
        mHandlerAndEventPool = new HandlerRegistry(this);
        mBack = new MBack();
        mActivityEvent = new ActivityEvent();
    }

    @Override
    public void configWebView(int hybridSupportFlag, boolean isDebugEnabled, boolean largePicMode) {
        // Parent configuration runs first; the registrations below then fill the registry with the
        // default set of handlers and events.
        super.configWebView(hybridSupportFlag, isDebugEnabled, largePicMode);

        registerUrlHandler(new ActionBarUrlHandler());
        registerUrlHandler(new AppInfoUrlHandler());
        registerUrlHandler(new DebugUrlHandler());
        registerUrlHandler(new DeviceInfoUrlHandler());
        registerUrlHandler(new IntentHandler());
        registerUrlHandler(new NetworkStatusUrlHandler());
        registerUrlHandler(new SdkInfoUrlHandler());
        registerUrlHandler(new SystemToolUrlHandler());
        registerUrlHandler(new CommonUIUrlHandler());
        // mBack and mActivityEvent are registered as kept instances because the key listener,
        // onBackPressed and the lifecycle methods call them directly.
        registerEvent(mBack);
        registerEvent(mActivityEvent);
        registerEvent(new RefreshEvent());
        registerEvent(new AppLoadingEvent());
        registerEvent(new NetworkEvent());
        registerEvent(new FileLoadingEvent());

        mWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
                // Only the key-up of BACK is routed. Returning mBack's result consumes the key
                // when the page handled it; otherwise the event continues through normal dispatch.
                if (keycode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    return mBack.onBackPressed();
                }
                return false;
            }
        });
    }

    /**
     * scheme处理入口
     */
    @Override
    public boolean handleUrl(String scheme, String url) {
        // A scheme that matches, ignoring case ("Foo" matches "foo"), is parsed and offered to the
        // registry. A URL the registry does not claim, or one with any other scheme, falls through
        // to the parent's handling.
        if (mScheme.equalsIgnoreCase(scheme)) {
            boolean ret = mHandlerAndEventPool.dispatchUrl(Uri.parse(url));
            if (ret) {
                return true;
            }
        }
        return super.handleUrl(scheme, url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the activity event; the parent's onActivityResult is not called.
        mActivityEvent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 资源释放
        if (mBaseUrl != null) {
            mBaseUrl = null;
        }

        // After this the registry is null, so registerEvent, getHandler, registerUrlHandler,
        // unRegister and handleUrl with a matching scheme would throw; none of them may be called
        // after onDestroy.
        if (mHandlerAndEventPool != null) {
            mHandlerAndEventPool.clear();
            mHandlerAndEventPool = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The page's back handling gets the first chance; only when it reports the key as
        // unhandled does the activity perform its default back.
        if (!mBack.onBackPressed()) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // The parent's pause and resume run before the activity event is told.
        super.onPause();
        mActivityEvent.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityEvent.onResume();
    }

    /**
     * 获取webview前端调用的base url
     * @return base url
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * 注册事件
     * @param event 事件
     */
    public void registerEvent(EventBase event) {
        mHandlerAndEventPool.registerEvent(event);
    }

    /**
     * 获取对应的url处理器
     * @param prefix url前缀
     */
    public BaseUrlHandler getHandler(String prefix) {
        return mHandlerAndEventPool.getHandler(prefix);
    }

    public void registerUrlHandler(BaseUrlHandler handler) {
        mHandlerAndEventPool.registerHandler(handler);
    }

    /**
     * 取消url和事件的注册
     * @param pre url前缀
     */
    public void unRegister(String pre) {
        mHandlerAndEventPool.removeHandler(pre);
    }

}
