/*
 * Gathers a snapshot of device identity and hardware properties in one constructor call, using the
 * Context for preferences, permission checks and resources. A random id is stored in private
 * preferences so later instances reuse it. Serial, IMEI and MAC are filled only when
 * READ_PHONE_STATE is granted and otherwise stay null. The fields have no getters: Gson reads them
 * by reflection when an upload is serialized, so each field name becomes a JSON key.
 */
package com.lanrera.android.stat.prop;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.lanrera.android.utils.device.DeviceUtils;

import java.util.Locale;
import java.util.UUID;

public class Device {
    String udid;
    String sn;
    String imei;
    String mac;
    String brand;
    String device;
    String product;
    String board;
    String model;
    String manufacturer;
    int osVersion;

    String lla;

    public Device(Context context) {
        SharedPreferences sp = context.getSharedPreferences("stat", Context.MODE_PRIVATE);
        // Every later construction reuses the stored id; a new one is made only when the "stat"
        // preferences have no "UUID" entry.
        String uuid = sp.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("UUID", uuid).apply();
        }
        this.udid = uuid;

        //获取序列号，需要权限: READ_PHONE_STATE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int hasPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (hasPermission == PermissionChecker.PERMISSION_GRANTED) {
                // Build.getSerial exists only from API 26, so on older releases sn stays null.
                this.sn = Build.getSerial();
            }
        }

        //获取IMEI、mac，需要权限: READ_PHONE_STATE
        int hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasPermission == PermissionChecker.PERMISSION_GRANTED) {
            this.imei = DeviceUtils.getIMEI(context);
            this.mac = DeviceUtils.getMac(context);
        }

        this.brand = Build.BRAND;
        this.device = Build.DEVICE;
        this.product = Build.PRODUCT;
        this.board = Build.BOARD;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.osVersion = Build.VERSION.SDK_INT;

        this.lla = getLocationLanguage(context);
    }

    public static String getLocationLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language == null) {
            language = "";
        }
        if (country == null) {
            country = "";
        }
        // For example, a locale with language "en" and country "US" gives "en_US", and a locale
        // with no country gives "en_".
        return language + "_" + country;
    }
}
