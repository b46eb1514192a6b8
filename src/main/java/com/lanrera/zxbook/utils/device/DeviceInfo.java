/*
 * Reads a vendor model name from a system property through SystemProperties.
 */
package com.lanrera.zxbook.utils.device;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.reflect.SystemProperties;

@SuppressWarnings("WeakerAccess")
public class DeviceInfo {
    private static final String TAG = "DeviceUtil";

    /**
     * Flyme系统model名称
     */
    public static String getFlymeModel() {
        try {
            return SystemProperties.get("ro.product.flyme.model");
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.toString());
        }
        // Reached only when the lookup throws IllegalArgumentException, which is logged first; the
        // caller then gets an empty string.
        return "";
    }
}
