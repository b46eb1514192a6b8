/*
 * In-memory store backed by Android's LruCache, bounded by the total byte length of stored values
 * rather than by entry count.
 */
package com.lanrera.zxbook.base.cache;

import android.util.LruCache;

public class MemoryCache implements CacheStore {
    /**
     * A 2 MB budget; because sizeOf reports value.length, least recently used entries are evicted
     * once summed lengths pass 2,097,152 bytes. A single value larger than that is evicted as soon
     * as it is stored.
     */
    private final int maxSize = 2 * 1024 * 1024;
    private LruCache<String, byte[]> cache;

    public MemoryCache() {
        cache = new LruCache<String, byte[]>(maxSize) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return entrySize(key, value);
            }

            protected int entrySize(String key, byte[] value) {
                return value.length;
            }
        };
    }

    @Override
    public void put(String key, byte[] value) {
        cache.put(key, value);
    }

    @Override
    public byte[] get(String key) {
        return cache.get(key);
    }
}
