/*
 * Answers web page queries about packages: the host app's own package name, version name and code,
 * and the version or presence of any other package named by the page. Every lookup goes through
 * PackageUtil with mActivity as the context, so an activity must be set before any call.
 */
package com.lanrera.android.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.utils.PackageUtil;

public class AppInfoUrlHandler extends BaseUrlHandler {
    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler";
    }

    @HandlerMethod
    public String getPackageName() {
        return mActivity.getPackageName();
    }

    @HandlerMethod
    public int getPackageVersionCode(@Parameter("packageName") String packageName) {
        return PackageUtil.getPackageVersionCode(mActivity, packageName);
    }

    @HandlerMethod
    public String getPackageVersionName(@Parameter("packageName") String packageName) {
        return PackageUtil.getPackageVersionName(mActivity, packageName);
    }

    @HandlerMethod
    public String getVersion() {
        String pkgName = mActivity.getPackageName();
        // Same lookup as getPackageVersionName, fixed to the host's own package.
        return PackageUtil.getPackageVersionName(mActivity, pkgName);
    }

    @HandlerMethod
    public int getVersionCode() {
        String pkgName = mActivity.getPackageName();
        return PackageUtil.getPackageVersionCode(mActivity, pkgName);
    }

    @HandlerMethod
    public boolean isPackageInstalled(@Parameter("packageName") String packageName) {
        // A package counts as installed exactly when PackageUtil returns a non-null PackageInfo
        // for it.
        return PackageUtil.getPackageInfo(mActivity, packageName) != null;
    }
}
