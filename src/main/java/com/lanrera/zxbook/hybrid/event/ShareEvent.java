/*
 * Reports share outcomes to the web page while registered with ShareManager. Completion gives
 * result true. Error and cancel both give false, so the page cannot tell those two apart. Each
 * report also carries the share's mark.
 */
package com.lanrera.zxbook.hybrid.event;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.share.ShareCallback;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareManager;

public class ShareEvent extends EventBase implements ShareCallback {

    public ShareEvent() {
        Logger.d("ShareEvent", "ShareEvent: ");
        ShareManager.getInstance().addCallback(this);
    }

    @Override
    public void onComplete(ShareInfo shareInfo) {
        callback(shareInfo, true);
    }

    @Override
    public void onError(ShareInfo shareInfo, Throwable e) {
        callback(shareInfo, false);
    }

    @Override
    public void onCancel(ShareInfo shareInfo) {
        callback(shareInfo, false);
    }

    /**
     * All three ShareCallback paths meet here, so any change to the payload shape belongs in this
     * one place.
     */
    private void callback(ShareInfo shareInfo, boolean result) {
        Logger.d("ShareEvent", " result = " + result + "\n" + shareInfo.toString());
        JsonObject data = new JsonObject();
        // TextUtils.isEmpty is true for both null and an empty mark, so the mark property is
        // always a JSON string and never JSON null.
        data.addProperty("mark", TextUtils.isEmpty(shareInfo.getMark()) ? "" : shareInfo.getMark());
        data.addProperty("result", result);
        onEvent(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareManager.getInstance().removeCallback(this);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.ShareEvent";
    }
}
