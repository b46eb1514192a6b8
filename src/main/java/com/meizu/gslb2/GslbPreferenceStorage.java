/*
 * Stores byte values as strings in a private SharedPreferences file, for Converter when global
 * storage is off. Bytes are turned to strings and back with the platform default charset, and an
 * empty stored string reads as absent. Writes go through apply, so they return before reaching
 * disk while the in-memory preferences change at once.
 */
package com.meizu.gslb2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.storage2.IStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class GslbPreferenceStorage implements IStorage {

    private SharedPreferences mSharedPreferences;

    public GslbPreferenceStorage(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] get(String key) {
        String status = mSharedPreferences.getString(key, null);
        // A missing key and an empty string both return null, which Converter treats as nothing
        // stored.
        if (TextUtils.isEmpty(status)) {
            return null;
        }
        return status.getBytes();
    }

    @Override
    public Map<String, byte[]> all() {
        Map<String, byte[]> result = new HashMap<>();
        // Each key is read again with getString, and only non-empty strings go into the result.
        Map<String, ?> map = mSharedPreferences.getAll();
        Set<String> keySet = map.keySet();
        if (keySet != null) {
            for (String key : keySet) {
                String status = mSharedPreferences.getString(key, null);
                if (!TextUtils.isEmpty(status)) {
                    result.put(key, status.getBytes());
                }
            }
        }
        return result;
    }

    @Override
    public void set(String key, byte[] value) {
        // The bytes become a string with the default charset and are read back the same way in
        // get, so they round-trip only while both use the same charset.
        mSharedPreferences.edit().putString(key, new String(value)).apply();
    }

    @Override
    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    @Override
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }

}
