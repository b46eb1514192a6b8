/*
 * Reports SDK version information to the web page. It returns constants for the SDK built into
 * this app and, through SdkVersionData, the SDK version recorded for another package that the page
 * names.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;

public class SdkInfoUrlHandler extends BaseUrlHandler {
    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.SdkInfoUrlHandler";
    }

    @HandlerMethod
    public int getPackageSdkVersionCode(@Parameter("packageName") String packageName) {
        return SdkVersionData.getPackageSdkVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public String getPackageSdkVersionName(@Parameter("packageName") String packageName) {
        return SdkVersionData.getPackageSdkVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public int getSdkVersionCode() {
        // Hard-coded. Nothing ties it to the string in getSdkVersionName, so the two are kept in
        // step by hand.
        return 2000000;
    }

    @HandlerMethod
    public String getSdkVersionName() {
        return "2.0.0-SNAPSHOT";
    }
}
