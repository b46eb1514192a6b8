/*
 * Central two-tier byte cache: reads check memory first and fall back to files, copying file hits
 * into memory, while writes go to both tiers or to the file tier only. Every public call builds
 * its storage key by appending the caller's key to the CacheType name, so the same key under two
 * types maps to separate entries. init must run before any other call, because both tiers are null
 * until then.
 */
package com.lanrera.zxbook.base.cache;

import com.lanrera.android.utils.AppUtils;

/**
 * 缓存管理类
 * 多级缓存: 内存->文件
 * 中心化缓存
 */
public class CacheManager {
    /**
     * Created eagerly when the class loads, but its two tiers stay null until init assigns them.
     */
    private static CacheManager instance = new CacheManager();
    private CacheStore memoryCache;
    private FileCache fileCache;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return instance;
    }

    public void init() {
        memoryCache = new MemoryCache();
        // The file tier's constructor starts a background scan of existing cache files, so
        // contains answers may lag briefly after init.
        fileCache = new FileCache(AppUtils.getContext(), "cache");
    }

    /**
     * Reads through both tiers; returns null only when neither memory nor disk holds the key.
     */
    public byte[] getBytes(CacheType cacheType, String key) {
        return getWithFallback(cacheType + key);
    }

    public void putString(CacheType cacheType, String key, String value) {
        putStringToAll(cacheType + key, value);
    }

    private void putStringToAll(String key, String value) {
        // String values are stored as bytes in the platform default charset, so readers must
        // decode with the same charset.
        putToAll(key, value.getBytes());
    }

    private void putToAll(String key, byte[] bytes) {
        memoryCache.put(key, bytes);
        fileCache.put(key, bytes);
    }

    /**
     * A memory miss reads the file, and a file hit is copied into memory so the next read of that
     * key skips the disk.
     */
    private byte[] getWithFallback(String key) {
        byte[] buffer = getFromMemory(key);
        if (buffer == null) {
            buffer = readFileBytes(key);
            if (buffer != null) {
                putToMemory(key, buffer);
            }
        }
        return buffer;
    }

    private byte[] getFromMemory(String key) {
        return memoryCache.get(key);
    }

    private void putToMemory(String key, byte[] buffer) {
        memoryCache.put(key, buffer);
    }

    /**
     * Writes only the file tier; bytes already held in memory under this key are not replaced, so
     * getBytes can keep returning the older value.
     */
    public void putBytes(CacheType cacheType, String key, byte[] bytes) {
        writeFileBytes(cacheType + key, bytes);
    }

    public byte[] getFromFile(CacheType cacheType, String key) {
        return readFileBytes(cacheType + key);
    }

    /**
     * Answers from the file cache's in-memory key set, without touching the disk.
     */
    public boolean isFileCached(CacheType cacheType, String key) {
        String cacheKey = cacheType + key;
        return fileCache.contains(cacheKey);
    }

    public void putStringToFile(CacheType cacheType, String key, String value) {
        writeFileString(cacheType + key, value);
    }

    private void writeFileString(String key, String value) {
        writeFileBytes(key, value.getBytes());
    }

    private void writeFileBytes(String key, byte[] value) {
        fileCache.put(key, value);
    }

    private byte[] readFileBytes(String key) {
        return fileCache.get(key);
    }

    /**
     * Deletes only the file copy; a copy already in memory stays readable through getBytes.
     */
    public void removeFile(CacheType cacheType, String key) {
        String cacheKey = cacheType + key;
        fileCache.remove(cacheKey);
    }

}
