/*
 * Wraps one reflected handler method and its target BaseUrlHandler so that a URL call can run it.
 * invoke first has parseParameters build the argument array from the request JSON, injecting an
 * InvokeWebCallback or WebNotifier into a specially annotated last parameter. It then calls the
 * method by reflection. When a callback key is present, a non-void result goes to JavaScript as a
 * ResultObject; the injected objects send later results the same way, or as notifyWeb events,
 * through the handler's WebView.
 */
package com.lanrera.android.hybrid.method;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.DebugLogger;
import com.lanrera.android.hybrid.bridge.HybridJsInvoker;
import com.lanrera.android.hybrid.error.HybridException;
import com.lanrera.android.hybrid.error.HybridStateException;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * component的进一步包装类。
 * 提供了对参数名的获取
 *
 */
public class HandlerMethodInfo {
    private static final String TAG = HandlerMethodInfo.class.getSimpleName();

    /**
     * Separator used both in the cache key and in the callback command, giving "module/method".
     */
    public static final String METHOD_SEG = "/";

    /**
     * Set to "module/method" when both parts are non-empty, otherwise null; it is the target
     * handed to the JS invoker for callbacks.
     */
    private String mCallbackCmd;

    private static Gson GSON = new Gson();

    private Method mMethod;

    /**
     * Rebuilt by every invoke; instances are cached per method, so each call replaces the previous
     * array.
     */
    private Object[] mParameters;

    /**
     * Module name, used as the target of notifyWeb events.
     */
    private String mEventName;

    private BaseUrlHandler mTargetHandler;

    /**
     *
     * @param targetHandler BaseUrlHandler
     * @param m Method
     * @param handler component name
     * @param method method key
     */
    public HandlerMethodInfo(BaseUrlHandler targetHandler, Method m, String handler,
                             String method) {
        this.mTargetHandler = targetHandler;
        this.mMethod = m;
        if (!TextUtils.isEmpty(handler) && !TextUtils.isEmpty(method)) {
            this.mCallbackCmd = handler + METHOD_SEG + method;
        }
        this.mEventName = handler;
    }

    private boolean hasAnnotationCallback(Annotation an) {
        return an != null && an.annotationType() == CallBack.class;
    }

    private boolean hasEventListener(Annotation an) {
        return an != null && an.annotationType() == EventListener.class;
    }

    private boolean hasResponseCallback(Annotation an) {
        return an != null && an.annotationType() == ResponseCallback.class;
    }

    /**
     * Booleans are sent as 1 or 0 (true becomes 1), and res_sn carries the caller's req_sn so the
     * page can match the reply.
     */
    private void invokeCallback(Object result, String callbackKey) {
        ResultObject callBackObj = new ResultObject();
        if (result instanceof Boolean) {
            result = ((Boolean) result) ? 1 : 0;
        }
        callBackObj.setValue(result);
        callBackObj.setRes_sn(callbackKey);
        HybridJsInvoker.create("").invoke(mCallbackCmd, callBackObj, mTargetHandler.getWebView());
    }

    /**
     * Works like invokeCallback, but targets notifyWeb with the module name and sets no res_sn.
     */
    private void invokeNotifyWeb(Object result) {
        ResultObject callBackObj = new ResultObject();
        if (result instanceof Boolean) {
            result = ((Boolean) result) ? 1 : 0;
        }
        callBackObj.setValue(result);
        HybridJsInvoker.create("").setFunctionName("notifyWeb")
                .invoke(mEventName, callBackObj, mTargetHandler.getWebView());
    }

    private void parseParameters(String paramJson, String callbackKey)
            throws HybridException {
        DebugLogger.logDebug(TAG, "parseParameters = " + paramJson);
        Class<?>[] types = mMethod.getParameterTypes();
        Annotation[][] annotations = mMethod.getParameterAnnotations();
        int availableParamSize = types.length;
        mParameters = new Object[types.length];
        int lastParamIndex = availableParamSize - 1;
        // Only the first annotation of the last parameter is checked for injection; for
        // foo(@Parameter("id") int id, @CallBack InvokeWebCallback cb), cb is injected and
        // availableParamSize drops from 2 to 1.
        Annotation lastAn = availableParamSize > 0 && annotations[lastParamIndex].length > 0
                ? annotations[lastParamIndex][0] : null;
        if (hasAnnotationCallback(lastAn)) {
            mParameters[lastParamIndex] = new InvokeWebCallback(callbackKey);
            availableParamSize--;
        } else if (hasEventListener(lastAn)) {
            mParameters[lastParamIndex] = new WebNotifier();
            availableParamSize--;
        }
        // When no JSON-fed parameters remain, paramJson is never parsed.
        if (availableParamSize > 0) {
            try {
                // A null paramJson gives a null jsonParams, so each @Parameter argument becomes
                // null; JSON that is not an object fails and ends as a HybridException.
                JsonObject jsonParams = GSON.fromJson(paramJson, JsonObject.class);
                for (int i = 0; i < availableParamSize; i++) {
                    Class<?> paramType = types[i];
                    Annotation[] rowAnnotation = annotations[i];
                    // An unannotated parameter receives the whole raw JSON string.
                    if (rowAnnotation == null || rowAnnotation.length == 0) {
                        mParameters[i] = paramJson;
                    } else {
                        for (Annotation an : rowAnnotation) {
                            if (an == null) {
                                throw new HybridStateException(
                                        "The Annotation Type of the Parameter required!");
                            }
                            Class<?> anType = an.annotationType();
                            if (anType == Parameter.class) {
                                String name = ((Parameter) an).value();
                                JsonElement paramJsonElement = jsonParams == null ? null :
                                        jsonParams.get(name);
                                // A missing key or an explicit JSON null yields null; for a
                                // primitive parameter the reflective call then fails with
                                // IllegalArgumentException.
                                if (paramJsonElement == null || paramJsonElement.toString().equals("null")) {
                                    mParameters[i] = null;
                                } else {
                                    // Conversion follows the declared type; with {"id":"5"} an int
                                    // parameter gets 5 because Gson parses numeric strings. A type
                                    // not listed here, such as a custom class, is left null.
                                    if (paramType == String.class) {
                                        mParameters[i] = paramJsonElement.getAsString();
                                    } else if (paramType == Boolean.TYPE
                                            || paramType == Boolean.class) {
                                        mParameters[i] = paramJsonElement.getAsBoolean();
                                    } else if (paramType == JsonObject.class) {
                                        mParameters[i] = paramJsonElement.getAsJsonObject();
                                    } else if (paramType == JsonArray.class) {
                                        mParameters[i] = paramJsonElement.getAsJsonArray();
                                    } else if (paramType == Integer.TYPE
                                            || paramType == Integer.class) {
                                        mParameters[i] = paramJsonElement.getAsInt();
                                    } else if (paramType == Long.TYPE || paramType == Long.class) {
                                        mParameters[i] = paramJsonElement.getAsLong();
                                    } else if (paramType == Double.TYPE
                                            || paramType == Double.class) {
                                        mParameters[i] = paramJsonElement.getAsDouble();
                                    } else if (paramType == Short.TYPE || paramType == Short.class) {
                                        mParameters[i] = paramJsonElement.getAsShort();
                                    } else if (paramType == Float.TYPE || paramType == Float.class) {
                                        mParameters[i] = paramJsonElement.getAsFloat();
                                    } else if (paramType == Character.TYPE) {
                                        // A char parameter receives the numeric value as a char.
                                        mParameters[i] = (char) paramJsonElement.getAsShort();
                                    } else if (paramType == Byte.TYPE) {
                                        mParameters[i] = paramJsonElement.getAsByte();
                                    }
                                }
                            } else {
                                // Any annotation other than @Parameter on a JSON-fed parameter is
                                // rejected, and the catch below turns this into a HybridException
                                // as well.
                                throw new HybridStateException(
                                        "The Annotation Type of the Parameter can't be " + anType
                                                .getSimpleName());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Every parsing failure, including a type mismatch such as getAsInt on "abc", is
                // reported with the raw JSON text.
                throw new HybridException("params: " + paramJson + " can not is illegal");
            }
        }
    }

    /**
     * 反射调用Hybrid组件的方法
     *
     * @param paramJson 参数
     * @param callbackKey 回调key
     * @throws HybridException 参数解析或调用失败时
     */
    public void invoke(String paramJson, String callbackKey) throws HybridException {
        parseParameters(paramJson, callbackKey);
        try {
            Object result;
            // A method with no arguments is invoked without an array; mParameters is never null
            // once parseParameters has run.
            if (mParameters == null || mParameters.length == 0) {
                result = mMethod.invoke(mTargetHandler);
            } else {
                result = mMethod.invoke(mTargetHandler, mParameters);
            }
            // A return value reaches JavaScript only when req_sn is non-empty and the method is
            // not void; void methods reply through an injected InvokeWebCallback instead.
            if (!TextUtils.isEmpty(callbackKey) && mMethod.getReturnType() != Void.TYPE) {
                invokeCallback(result, callbackKey);
            }
        } catch (IllegalAccessException e) {
            throw new HybridException(e);
        } catch (InvocationTargetException e) {
            throw new HybridException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new HybridException(e);
        }
    }

    /**
     * 回调类，用于在JavaScript中执行callback操作
     *
     */
    public class InvokeWebCallback {
        /**
         * req_sn of the call that created this callback, so a late result still reaches the right
         * request.
         */
        private final String resSn;

        InvokeWebCallback(final String resSn){
            this.resSn= resSn;
        }

        /**
         * @param obj 任意对象
         */
        public void onResult(Object obj) {
            // Uses the enclosing method's mCallbackCmd, so the reply is addressed as
            // module/method.
            invokeCallback(obj, resSn);
        }
    }

    /**
     * Web端显示事件监听器
     *
     */
    public class WebNotifier {
        /**
         *
         * @param value 任意对象
         */
        public void send(Object value) {
            // Sends value as a notifyWeb event for this module, with booleans sent as 1 or 0.
            invokeNotifyWeb(value);
        }
    }
}
