/*
 * Process-wide registry that sends each payment to the handler registered under its pay-type
 * string.
 */
package com.lanrera.android.pay;

import android.app.Activity;

import com.lanrera.android.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private static final PayManager INSTANCE = new PayManager();
    private Map<String, PayHandler> handlers = new HashMap<>();

    private PayManager(){

    }

    public static PayManager getInstance(){
        return INSTANCE;
    }


    public void addHandler(PayHandler handler){
        // A later handler with the same pay type replaces the earlier one.
        handlers.put(handler.getPayType(), handler);
    }

    public PayHandler getPayHandler(String payType){
        return handlers.get(payType);
    }

    /**
     * Synchronized, so payments run one at a time, and a handler that blocks, like the WeChat one,
     * holds the lock until it returns.
     */
    public synchronized boolean pay(Activity activity, String payType, PayParams payParams) throws PayException{
        Logger.d("PayManager", "pay() called with: activity = [" + activity + "], payType = [" + payType + "], payParams = [" + payParams + "]");
        PayHandler payHandler = handlers.get(payType);
        if(payHandler == null){
            throw new PayException("payHandler == null");
        }
        return payHandler.handlePay(activity, payParams);
    }

}
