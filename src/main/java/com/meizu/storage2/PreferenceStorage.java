package com.meizu.storage2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores byte values as unwrapped Base64 strings in a private SharedPreferences file named by the
 * caller. Writes go through apply(), so the in-memory view changes at once while the disk write
 * finishes later.
 */
public class PreferenceStorage implements IStorage {

    private SharedPreferences mSharedPreferences;

    public PreferenceStorage(Context context, String name) {
        mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] get(String key) {
        String data = mSharedPreferences.getString(key, null);
        // A missing or empty string returns null, so a stored empty array reads back as null.
        if (!TextUtils.isEmpty(data)) {
            return Base64.decode(data, Base64.NO_WRAP);
        }
        return null;
    }

    @Override
    public Map<String, byte[]> all() {
        Map<String, ?> all = mSharedPreferences.getAll();
        Map<String, byte[]> bytesMap = new HashMap<String, byte[]>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            // Values that aren't strings are skipped rather than decoded.
            if (value != null && value instanceof String) {
                bytesMap.put(entry.getKey(), Base64.decode((String) value, Base64.NO_WRAP));
            }
        }
        return bytesMap;
    }

    @Override
    public void set(String key, byte[] data) {
        // A null array is ignored; the existing value stays rather than being removed.
        if (data != null) {
            mSharedPreferences.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        }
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
