/*
 * Base for web-facing events that hold one page callback at a time. listen stores the page's
 * WebNotifier and then runs the onListen hook. onEvent sends a payload through that notifier and
 * reports whether one was set. removeListen clears it and runs onRemoveListen. A second listen
 * replaces the first, so only the latest page is notified.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.EventListener;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;

/**
 * 提供通用的SDK事件的事件机制
 * 只支持单个页面的回调
 * 完成子类可以继承该类实现，比如{@link AppLoadingEvent}
 */
public class EventBase extends BaseUrlHandler {


    protected HandlerMethodInfo.WebNotifier callback;

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.EventBase";
    }

    /**
     * 监听该事件
     */
    @HandlerMethod
    public final void listen(@EventListener HandlerMethodInfo.WebNotifier listener) {
        // Stored before onListen so a subclass's initial onEvent inside onListen reaches the new
        // listener.
        callback = listener;
        onListen();
    }

    protected void onListen() {

    }

    protected final boolean onEvent(Object params) {
        // Reading the field once into a local keeps a removeListen between the check and the send
        // from causing a NullPointerException.
        HandlerMethodInfo.WebNotifier callback = this.callback;
        if (callback != null) {
            callback.send(params);
            return true;
        }
        return false;
    }

    /**
     * 移除监听
     */
    @HandlerMethod
    public final void removeListen() {
        callback = null;
        onRemoveListen();
    }

    protected void onRemoveListen() {
    }

}
