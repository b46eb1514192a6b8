/*
 * Registry of handlers keyed by handler key, which dispatchUrl matches against the URL host.
 * Registration gives each handler the activity, web view and base URL taken from Hybrid when the
 * registry was built. put, remove and clear are overridden so that each insertion runs onStart and
 * each removal or clear runs onDestroy.
 */
package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrera.android.hybrid.DebugLogger;
import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.event.EventBase;

import java.util.Collection;
import java.util.HashMap;

/**
 * 组件注册表，所有的注册的组件都存储在这个表中
 *
 */
public class HandlerRegistry extends HashMap<String, BaseUrlHandler> {
    private static final String TAG = HandlerRegistry.class.getSimpleName();

    private Activity activity;
    private String baseUrl;
    private WebView webView;

    /**
     * @param hybrid Hybrid
     */
    public HandlerRegistry(Hybrid hybrid) {
        // These references are read from Hybrid once, here, and are handed to every handler
        // registered later.
        this.activity = hybrid.getActivity();
        this.webView = hybrid.getWebView();
        this.baseUrl = hybrid.getBaseUrl();
    }

    /**
     * 移除组件
     *
     * @param key 组件key
     * @return 组件
     */
    public BaseUrlHandler removeHandler(Object key) {
        BaseUrlHandler handler = super.remove(key);
        if (handler != null) {
            handler.onDestroy();
        }
        return handler;
    }

    /**
     * 根据KEY获取组件
     *
     * @param key 组件key
     * @return 组件
     */
    public BaseUrlHandler getHandler(String key) {
        // An empty or null key returns null without consulting the map.
        if (!TextUtils.isEmpty(key)) {
            return this.get(key);
        } else {
            return null;
        }
    }

    /**
     * 添加组件
     *
     * @param key 组件key
     * @param handler 组件
     * @return 该key之前对应的组件
     */
    public BaseUrlHandler putHandler(String key, BaseUrlHandler handler) {
        // onStart runs before the handler is stored; a handler already under the key is returned,
        // and onDestroy is not called on it here.
        if (handler != null) {
            handler.onStart();
        }
        return super.put(key, handler);
    }

    /**
     * 注册明令接口组件
     *
     * @param eventBase 接口组件
     */
    public void registerEvent(EventBase eventBase) {
        if (eventBase != null) {
            eventBase.setActivity(activity);
            // A handler's own non-empty base URL is kept; only an empty one takes the registry
            // default.
            if (TextUtils.isEmpty(eventBase.getBaseUrl())) {
                eventBase.setBaseUrl(baseUrl);
            }
            eventBase.setWebView(webView);
            this.putHandler(eventBase.getHandlerKey(), eventBase);
        }
    }

    /**
     * 注册Hybrid组件
     *
     * @param handler 组件
     */
    public void registerHandler(BaseUrlHandler handler) {
        if (handler != null) {
            handler.setActivity(activity);
            if (TextUtils.isEmpty(handler.getBaseUrl())) {
                handler.setBaseUrl(baseUrl);
            }
            handler.setWebView(webView);
            this.putHandler(handler.getHandlerKey(), handler);
        }
    }

    /**
     * 分发url请求给Hybrid组件
     *
     * @param uri uri
     * @return true：注册表有有匹配的组件handler处理
     */
    public boolean dispatchUrl(Uri uri) {
        // Returns true once a handler takes the URL, even if the method lookup or the call later
        // fails inside handleUrl.
        BaseUrlHandler handler = this.getHandler(uri.getHost());
        if (handler != null) {
            handler.handleUrl(uri);
            return true;
        } else {
            DebugLogger.logError(TAG, "does not find handler host " + uri.getHost());
            return false;
        }
    }

    /**
     * 清空所有组件
     */
    @Override
    public void clear() {
        // Each handler gets onDestroy before the map is emptied; null values are skipped.
        Collection<BaseUrlHandler> values = this.values();
        for (BaseUrlHandler handler : values) {
            if (handler != null) {
                handler.onDestroy();
            }
        }
        super.clear();
    }

    /**
     * @param key 组件key
     * @param value 组件
     * @return 该key之前对应的组件
     */
    @Override
    public BaseUrlHandler put(String key, BaseUrlHandler value) {
        // Routes plain map puts through putHandler so onStart is not skipped.
        return putHandler(key, value);
    }

    /**
     * 移除组件
     *
     * @param key 组件key
     * @return 组件
     */
    @Override
    public BaseUrlHandler remove(Object key) {
        // Routes plain map removals through removeHandler so onDestroy runs.
        return removeHandler(key);
    }
}
