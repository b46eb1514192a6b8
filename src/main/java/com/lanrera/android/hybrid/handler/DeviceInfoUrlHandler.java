/*
 * Returns device and OS details to the web page: SDK level and release string from Build, and
 * identifiers such as IMEI, IMSI, phone number, serial number and model read through DeviceUtils.
 * Every method passes its value straight through with no caching or conversion. The methods that
 * use mActivity need an activity set first.
 */
package com.lanrera.android.hybrid.handler;

import android.os.Build;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.utils.device.DeviceUtils;

public class DeviceInfoUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public int getAndroidSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    @HandlerMethod
    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    @HandlerMethod
    public String getDefaultIMSI() {
        return DeviceUtils.getDefaultIMSI(mActivity);
    }

    @HandlerMethod
    public String getDefaultPhoneNumber() {
        return DeviceUtils.getDefaultPhoneNumber(mActivity);
    }

    @HandlerMethod
    public String getFlymeVersion() {
        // Returns Build.DISPLAY unchanged.
        return Build.DISPLAY;
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.DeviceInfoUrlHandler";
    }

    @HandlerMethod
    public String getIMEI() {
        return DeviceUtils.getIMEI(mActivity);
    }

    @HandlerMethod
    public String getModel() {
        return DeviceUtils.getModel();
    }

    @HandlerMethod
    public String getSN() {
        return DeviceUtils.getSN();
    }

    @HandlerMethod
    public String getZxUdid() {
        return DeviceUtils.getZxUdid(mActivity);
    }
}
