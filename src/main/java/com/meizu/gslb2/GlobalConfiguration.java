/*
 * Keeps process-wide settings in one eagerly created instance: per-domain success codes,
 * per-domain custom request parameters and the permission checker. The setters return the instance
 * so calls can be chained. Converter.remove reads the custom parameters to rebuild the cache key
 * of a domain, so they should match what was passed to convert. The maps are plain HashMaps
 * without locking.
 */
package com.meizu.gslb2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalConfiguration {

    static GlobalConfiguration sInstance = new GlobalConfiguration();

    Map<String, List<Integer>> mSuccessCodes = new HashMap<>();
    Map<String, Map<String, String>> mCustomerParams = new HashMap<>();

    /**
     * Below API 23 (M) permissions are granted at install time, so only newer releases ask
     * checkSelfPermission.
     */
    IPermissionChecker mPermissionChecker = new IPermissionChecker() {

        @Override
        public boolean isGranted(Context context, String permission) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    };

    private GlobalConfiguration() {

    }

    public static GlobalConfiguration getInstance() {
        return sInstance;
    }

    /**
     * Appends to any codes already registered and keeps duplicates. Passing no codes still creates
     * an empty list, and hasSuccessCode then returns false.
     */
    public GlobalConfiguration addSuccessCode(String domain, int... codes) {
        List<Integer> domainCodes = mSuccessCodes.get(domain);
        if (domainCodes == null) {
            domainCodes = new ArrayList<>();
            mSuccessCodes.put(domain, domainCodes);
        }
        for (int code : codes) {
            domainCodes.add(code);
        }
        return this;
    }

    /**
     * Replaces earlier parameters and stores the map object itself, so later changes by the caller
     * are seen.
     */
    public GlobalConfiguration setCustomerParams(String domain, Map<String, String> params) {
        mCustomerParams.put(domain, params);
        return this;
    }

    public Map<String, String> getCustomerParams(String domain) {
        return mCustomerParams.get(domain);
    }

    public GlobalConfiguration setPermissionChecker(IPermissionChecker checker) {
        mPermissionChecker = checker;
        return this;
    }

    boolean hasSuccessCode(String domain, int code) {
        List<Integer> success = mSuccessCodes.get(domain);
        if (success != null) {
            return success.contains(code);
        }
        return false;
    }

    /**
     * The checker is read once into a local. A checker set to null denies every permission.
     */
    boolean checkPermission(Context context, String permission) {
        IPermissionChecker checker = mPermissionChecker;
        if (checker != null) {
            return checker.isGranted(context, permission);
        }
        return false;
    }

}
