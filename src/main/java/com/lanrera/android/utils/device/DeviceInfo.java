/*
 * Contract for device identifier lookups; most take a Context, while the model and serial getters
 * take none.
 */
package com.lanrera.android.utils.device;

import android.content.Context;

interface DeviceInfo {

    String getAndroidId(Context context);

    String getDeviceId(Context context);

    String getGuestDeviceId(Context context);

    String getImei(Context context);

    String getMac(Context context);

    String getModel();

    String getSn();
}
