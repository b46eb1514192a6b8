/*
 * Asks the web page to refresh and carries the result back to native code. doRefresh stores the
 * callback and fires the event to the listening page. The page later calls onRefreshFinished,
 * which passes its success flag to the stored callback.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.HandlerDispatcher;

/**
 * 页面下拉刷新时的监听，需要页面监听该事件。
 */
public class RefreshEvent extends EventBase {
    private HandlerDispatcher<Boolean> resultCallback;


    public RefreshEvent() {
    }


    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RefreshEvent";
    }

    /**
     * 执行页面的下拉刷新，并且监听对应的刷新结果
     *
     * @param callback 刷新后回调，true代表刷新成功
     * @return true 表示页面进行了刷新，可以使用返回的callback回调执行结果,false 表示页面未注册此监听，不需要执行刷新
     */
    public boolean doRefresh(HandlerDispatcher<Boolean> callback) {
        // Only the latest callback is kept, so a new doRefresh replaces an earlier, unanswered
        // one.
        this.resultCallback = callback;
        // false means no page is listening, though the callback stays stored.
        return onEvent(null);
    }

    @HandlerMethod
    public void onRefreshFinished(@Parameter(value = "success") boolean success) {
        HandlerDispatcher<Boolean> resultCallback = this.resultCallback;
        // A report that arrives before any doRefresh is dropped. The callback is not cleared
        // afterwards, so repeated reports dispatch again.
        if (resultCallback != null) {
            resultCallback.dispatch(success);
        }
    }
}
