/*
 * Byte-array key/value contract shared by the memory and file cache tiers.
 */
package com.lanrera.zxbook.base.cache;

public interface CacheStore {

    public void put(String key, byte[] value);

    public byte[] get(String key);
}
