/*
 * Reads a stored id from the private "device_info" preferences and returns null when no
 * "unique_id" value has been saved.
 */
package com.lanrera.zxbook.utils.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrera.android.utils.AppUtils;

public class UniqueIdProvider {

    public static String getUniqueId() {

        SharedPreferences sp = AppUtils.getContext().getSharedPreferences("device_info", Context.MODE_PRIVATE);
        return sp.getString("unique_id", null);
    }
}
