/*
 * Writes each value to a file under the cache directory, after its expiry time in milliseconds,
 * and reads it back only until that time.
 */
package com.alvonix.weather.store;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects kept as files under the app's cache directory, each with the time it expires; an
 * expired or unreadable entry reads as null and is removed.
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value, int saveTimeSeconds) {
        // Multiplying by 1000L gives a long product, so large times don't overflow int. For
        // example, 3600 gives an expiry 3,600,000 ms, one hour, from now.
        long expires = System.currentTimeMillis() + saveTimeSeconds * 1000L;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(expires);
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write removes the partial file, so a later read never meets a half-written
            // entry.
            file(key).delete();
        }
    }

    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // An entry is still valid through the exact expiry millisecond; anything later or
            // unreadable falls through to the delete.
            if (in.readLong() >= System.currentTimeMillis()) {
                return in.readObject();
            }
        } catch (Exception e) {
            // unreadable: dropped below
        }
        file.delete();
        return null;
    }

    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }
}
