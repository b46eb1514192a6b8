/*
 * Publishes this SDK's version code and name as cross-process fields, and reads the same two
 * fields from another installed package through ValueProvider.fetchValue, using this class's name
 * and the field names as the lookup key.
 */
package com.lanrera.android.hybrid.data.crossprocess;

import android.content.Context;

public class SdkVersionData {

    @CrossProcessField
    public static final int SDK_VERSION_CODE = 2000000;

    @CrossProcessField
    public static final String SDK_VERSION_NAME = "2.0.0-SNAPSHOT";

    public static int getPackageSdkVersionCode(Context context, String packageName) {
        String pkgVersionCode = ValueProvider.fetchValue(context, packageName, SdkVersionData.class.getName(), "SDK_VERSION_CODE");
        try {
            // A null answer (no provider, or a field that is missing or not annotated) makes
            // parseInt throw, so the catch yields 0.
            return Integer.parseInt(pkgVersionCode);
        } catch (Exception e) {
            return 0;
        }
    }


    public static String getPackageSdkVersionName(Context context, String packageName) {
        return ValueProvider.fetchValue(context, packageName, SdkVersionData.class.getName(), "SDK_VERSION_NAME");
    }
}
