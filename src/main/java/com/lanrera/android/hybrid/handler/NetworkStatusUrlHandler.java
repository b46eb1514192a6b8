/*
 * Reports network state to the web page: whether any connection or Wi-Fi is up, the connection
 * type, the IP and MAC addresses, and the Wi-Fi state. Each method is a single call into
 * NetworkUtil with mActivity as the context.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.utils.NetworkUtil;

public class NetworkStatusUrlHandler extends BaseUrlHandler {
    @HandlerMethod
    public boolean checkAvailable() {
        return NetworkUtil.isNetworkConnected(mActivity);
    }

    @HandlerMethod
    public boolean checkWlanEnable() {
        return NetworkUtil.isWifiConnected(mActivity);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.NetworkStatusUrlHandler";
    }

    @HandlerMethod
    public String getIpAddress() {
        return NetworkUtil.getIpAddress(mActivity);
    }

    @HandlerMethod
    public String getMacAddress() {
        return NetworkUtil.getMacAddress(mActivity);
    }

    @HandlerMethod
    public String getType() {
        return NetworkUtil.getNetworkType(mActivity);
    }

    @HandlerMethod
    public String getWifiState() {
        // The Wi-Fi state is sent in its toString form, so the page receives text rather than the
        // object.
        return NetworkUtil.getWifiState(mActivity).toString();
    }
}
