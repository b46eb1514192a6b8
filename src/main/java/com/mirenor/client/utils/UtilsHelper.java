/*
 * Looks up a resource ID at run time from its name and type, for example "loading_tmp" and
 * "drawable".
 */
package com.mirenor.client.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UtilsHelper {

    /**
     * Returns 0 when no such resource exists or the lookup throws, so callers must check for 0.
     */
    public static int getResourceId(Context context, String name, String type) {
        PackageManager pm = context.getPackageManager();
        int resId = 0;
        try {
            resId = pm.getResourcesForApplication(context.getPackageName()).getIdentifier(name, type, context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return resId;
    }

}
