/*
 * Contract for stores that map string keys to byte arrays, with bulk read and clear.
 */
package com.meizu.storage2;

import java.util.Map;

public interface IStorage {

    public void set(String key, byte[] data);

    public void remove(String key);

    public void clear();

    public byte[] get(String key);

    public Map<String, byte[]> all();
}
