/*
 * Base class for handlers that JavaScript reaches through URLs. handleUrl splits a URL into host,
 * method name, req_sn and value. invokeMethod then finds the public method of the concrete
 * subclass that has that name, checks that it carries @HandlerMethod, and caches a
 * HandlerMethodInfo under "host/method". That HandlerMethodInfo parses the value JSON into
 * arguments, runs the method, and sends a non-void result back through the WebView that
 * HandlerRegistry sets along with the activity and base URL. mergeRequest runs several handler
 * methods in one call on a background thread and returns their results as one map, while the
 * addMethodParam helpers fill JsonObject replies.
 */
package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mason.meizu.reflect.RInstance;
import com.lanrera.android.hybrid.error.HybridException;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.logger.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 所有URL Handler类的基类
 *
 */
public abstract class BaseUrlHandler implements KeyedHandler {
    private static final String TAG = BaseUrlHandler.class.getSimpleName();

    /**
     * Resolved methods keyed "host/method", e.g. "device/getInfo"; only successful lookups are
     * stored, so a name that is not found is searched again on every call.
     */
    private final HashMap<String, HandlerMethodInfo> mHandlerMethodsCache = new LinkedHashMap<>();
    /**
     * Public methods of the runtime subclass, including inherited ones such as mergeRequest;
     * filled lazily by initHandlerMethods.
     */
    private Method[] mHandlerMethods;

    protected Activity mActivity;
    protected String mBaseUrl = "";
    protected WebView mWebView;

    private HandlerMethodInfo generateHandlerMethodInfo(String module, String methodName)
            throws HybridException {
        HandlerMethodInfo info = null;
        for (Method method : mHandlerMethods) {
            if (method.getName().equals(methodName)) {
                validateHandlerMethod(method);
                info = new HandlerMethodInfo(this, method, module, methodName);
                break;
            }
        }
        // No public method has that name: log and throw, so invokeMethod stores nothing in the
        // cache.
        if (info == null) {
            Logger.e(TAG, methodName + " has no defined in native interface");
            throw new HybridException("non method matched");
        }
        return info;
    }

    private static Class<?>[] generateTypeArray(Object[] args) {
        Class<?>[] types = new Class<?>[args == null ? 0 : args.length];
        if (types.length > 0) {
            for (int i = 0; i < types.length; ++i) {
                if (args[i] == null) {
                    types[i] = String.class;
                } else {
                    types[i] = args[i].getClass();
                }
            }
        }
        return types;
    }

    /**
     * getMethods() yields only public methods, so a handler method must be public to be reachable
     * from a URL.
     */
    private void initHandlerMethods() {
        if (mHandlerMethods == null) {
            this.mHandlerMethods = getClass().getMethods();
        }
    }

    /**
     * Lookup and invocation failures are printed and dropped here, so in those cases no callback
     * reaches JavaScript.
     */
    private void invokeMethod(String host, String method, String params, String callBackKey) {
        String methodKey = host + HandlerMethodInfo.METHOD_SEG + method;
        HandlerMethodInfo info = mHandlerMethodsCache.get(methodKey);
        if (info == null) {
            // The method array is needed only on a cache miss, so reflection over the class
            // happens on first use.
            initHandlerMethods();
            try {
                info = generateHandlerMethodInfo(host, method);
                mHandlerMethodsCache.put(methodKey, info);
            } catch (HybridException e) {
                e.printStackTrace();
            }
        }
        if (info != null) {
            try {
                info.invoke(params, callBackKey);
            } catch (HybridException e) {
                e.printStackTrace();
            }
        }
    }

    private void validateHandlerMethod(Method method) throws HybridException {
        HandlerMethod methodAnnotation = method.getAnnotation(HandlerMethod.class);

        if (methodAnnotation == null) {
            throw new HybridException(method.getName() + "can't be invoke by Javascript! "
                    + "@HandlerMethod annotation couldn't be found!");
        }
    }

    /**
     * 添加回调参数
     *
     * @param jsonObject json
     * @param name       参数名
     * @param value      值
     */
    protected void addMethodParam(JsonObject jsonObject, String name, char value) {
        if (jsonObject != null && !TextUtils.isEmpty(name)) {
            jsonObject.addProperty(name, value);
        }
    }

    /**
     * 添加回调参数
     *
     * @param jsonObject json
     * @param name       参数名
     * @param value      值
     */
    protected void addMethodParam(JsonObject jsonObject, String name, Number value) {
        // A null Number is skipped rather than written as a JSON null.
        if (jsonObject != null && !TextUtils.isEmpty(name) && value != null) {
            jsonObject.addProperty(name, value);
        }
    }

    /**
     * 添加回调参数
     *
     * @param jsonObject json
     * @param name       参数名
     * @param value      值
     */
    protected void addMethodParam(JsonObject jsonObject, String name, String value) {
        // Unlike the other overloads, an empty string is skipped as well as null, so "" never
        // appears in the reply.
        if (jsonObject != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            jsonObject.addProperty(name, value);
        }
    }

    /**
     * 添加回调参数
     *
     * @param jsonObject json
     * @param name       参数名
     * @param value      值
     */
    protected void addMethodParam(JsonObject jsonObject, String name, boolean value) {
        if (jsonObject != null && !TextUtils.isEmpty(name)) {
            jsonObject.addProperty(name, value);
        }
    }

    /**
     * 获取BaseUrl
     *
     * @return BaseUrl
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Returns "" for a null uri or an empty name, but uri.getQueryParameter returns null when the
     * name is absent, so callers must handle both.
     */
    protected String getQueryParam(Uri uri, String name) {
        if (uri == null || TextUtils.isEmpty(name)) {
            return "";
        } else {
            return uri.getQueryParameter(name);
        }
    }

    /**
     * 获取绑定到此handler的webview
     *
     * @return webview
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 解析uri，并转发调用对应的组件方法
     *
     * @param uri uri
     */
    public final void handleUrl(Uri uri) {
        String host = uri.getHost();
        List<String> path = uri.getPathSegments();
        String method = path.get(0);
        String callBackKey = uri.getQueryParameter("req_sn");
        String params = uri.getQueryParameter("value");
        invokeMethod(host, method, params, callBackKey);
    }

    /**
     * 方法集合
     *
     * @param requestInfo 请求信息
     * @param invokeWebCallback 回调
     */
    @HandlerMethod
    public void mergeRequest(@Parameter("requestInfo") final JsonArray requestInfo,
                             @CallBack final HandlerMethodInfo.InvokeWebCallback invokeWebCallback) {

        // Items run one after another on the thread pool, so onResult is called from that
        // background thread.
        AsyncTask<Void, Void, Void> asyncRead = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // TypeToken keeps the generic List<RequestItem> type so Gson builds items from
                // entries like {"key":"a","methodName":"getInfo","param":"x"}; a null or JSON-null
                // requestInfo gives a null list.
                Type listType = new TypeToken<List<RequestItem>>() { }.getType();
                List<RequestItem> list = new Gson().fromJson(requestInfo, listType);

                if (list != null) {
                    HashMap<String, String> results = new HashMap<>();
                    RInstance rInstance = new RInstance(BaseUrlHandler.this);
                    for (RequestItem item : list) {
                        // Nested mergeRequest entries are skipped so a batch cannot call itself.
                        if (TextUtils.equals("mergeRequest", item.getMethodName())) {
                            continue;
                        }
                        try {
                            Class<?>[] types = null;
                            Object[] values = null;
                            // A present param selects a signature with one String argument,
                            // otherwise one with no arguments; no other signature can be reached
                            // from a batch.
                            if (item.getParam() != null) {
                                types = new Class<?>[] {String.class};
                                values = new Object[] {item.getParam()};
                            } else {
                                types = new Class<?>[] {};
                                values = new Object[] {};
                            }
                            java.lang.reflect.Method method = rInstance
                                    .getMethod(item.getMethodName(), types);
                            // Only non-void methods annotated with @HandlerMethod contribute; any
                            // other method is left out of the results without an error.
                            if (!void.class.equals(method.getReturnType())) {
                                if (method.getAnnotation(HandlerMethod.class) != null) {
                                    Object result = method.invoke(BaseUrlHandler.this, values);
                                    // Results are stored as strings under the item key; a null
                                    // result becomes "", and a repeated key keeps the last value.
                                    results.put(item.getKey(), result == null ? "" : result.toString());
                                }
                            }
                        } catch (Exception e) {
                            // A failing item is printed and skipped, and the remaining items still
                            // run.
                            e.printStackTrace();
                        }
                    }
                    invokeWebCallback.onResult(results);
                } else {
                    // A null list still answers the callback, with null instead of a map.
                    invokeWebCallback.onResult(null);
                }
                return null;
            }
        };
        asyncRead.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 生命周期方法，在调用此方法之后不能再使用
     */
    public void onDestroy() {
    }

    /**
     * 生命周期方法，在注册到客户端后进行调用
     */
    public void onStart() {
    }

    /**
     * 由外部更新托管的activity
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    /**
     * 由外部更新绑定的webview
     *
     * @param webView webview
     */
    public void setWebView(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * One batch entry as Gson parses it from the requestInfo array; any field missing from the
     * JSON stays null.
     */
    private static class RequestItem {

        private String key = null;

        private String methodName = null;

        private String param = null;

        public String getMethodName() {
            return methodName;
        }

        public String getParam() {
            return param;
        }

        public String getKey() {
            return key;
        }
    }

}
