/*
 * Forwards an Activity's lifecycle callbacks to a web page that has called listen.
 * onActivityResult sends a JSON object with requestCode, resultCode and the intent converted by
 * IntentUtils.intentToUrl. onPause sends false and onResume sends true. When no listener is
 * registered, onEvent sends nothing.
 */
package com.lanrera.android.hybrid.event;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.utils.IntentUtils;

/**
 * 页面Activity的生命周期回调事件
 */
public class ActivityEvent extends EventBase {

    public ActivityEvent() {
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.ActivityEvent";
    }


    /**
     * 页面的onActivityResult时回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsonObject params = new JsonObject();
        params.addProperty("requestCode", requestCode);
        params.addProperty("resultCode", resultCode);
        params.addProperty("data", IntentUtils.intentToUrl(data));
        onEvent(params);
    }

    /**
     * 页面的onPause时触发
     */
    public void onPause() {
        onEvent(false);
    }

    /**
     * 页面的onResume时触发
     */
    public void onResume() {
        onEvent(true);
    }

}
