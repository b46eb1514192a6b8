/*
 * Connects the shared HybridEventDispatcher to the web page. Each instance joins the dispatcher
 * when it is built and leaves it on destroy. Every dispatched (type, key, result) triple is packed
 * into one Result object and passed to the inherited single-argument onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.logger.Logger;

/**
 * 用于实现异步回调
 */
public class CallbackEvent extends EventBase implements HybridEventListener {
    public CallbackEvent() {
        HybridEventDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onListen() {
        super.onListen();
        Logger.i("CallbackEvent", "onListen() called");
    }

    /**
     * 在h5退出的时候，回调，需要在这个方法先解除注册回调事件
     */
    @Override
    public void onDestroy() {
        // Unregistering first matters because the dispatcher keeps a strong reference. Without it,
        // this instance would stay in the list and keep receiving events after the page has gone.
        HybridEventDispatcher.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(int type, String key, Object result) {
        // Packs the three values into one object, because the inherited onEvent takes a single
        // argument.
        onEvent(new Result(type, key, result));
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.CallbackEvent";
    }

    private static class Result {
        int type;
        String key;
        Object result;

        public Result(int type, String key, Object result) {
            this.type = type;
            this.key = key;
            this.result = result;
        }
    }
}
