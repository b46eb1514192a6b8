/*
 * Lets a web page write and read named boolean red-point flags. key and value pass straight to the
 * RedPointManager singleton, with no validation or caching in between.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.RedPointManager;

/**
 * 提供给H5设置或获取小红点的url handler
 */
public class RedPointUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void set(@Parameter("key") String key, @Parameter("value") boolean value) {
        RedPointManager.getInstance().setRedPoint(key, value);
    }

    @HandlerMethod
    public boolean get(@Parameter("key") String key, @Parameter("defValue") boolean defValue) {
        // The page's own defValue is passed through, so RedPointManager decides when a key counts
        // as unset and that default applies.
        return RedPointManager.getInstance().getRedPoint(key, defValue);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.RedPointUrlHandler";
    }
}
