package com.meizu.storage2;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values in a HashMap for the object's lifetime, guarding every access with the map's own
 * monitor. Arrays are stored and returned by reference, not copied.
 */
public class MemoryStorage implements IStorage {

    private Map<String, byte[]> mCache = new HashMap<String, byte[]>();

    @Override
    public byte[] get(String key) {
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    @Override
    public Map<String, byte[]> all() {
        // Copies the entries into a new map, so later changes to the store don't appear in the
        // result, though the arrays are shared.
        Map<String, byte[]> result = new HashMap<String, byte[]>();
        synchronized (mCache) {
            result.putAll(mCache);
            return result;
        }
    }

    @Override
    public void set(String key, byte[] data) {
        synchronized (mCache) {
            mCache.put(key, data);
        }
    }

    @Override
    public void remove(String key) {
        synchronized (mCache) {
            mCache.remove(key);
        }
    }

    @Override
    public void clear() {
        synchronized (mCache) {
            mCache.clear();
        }
    }
}
