// Stand-in for the DangDang SDK's DRM glue: keeps the key given for a book; the stand-in engine reads plain EPUB files.
package com.lanrera.lib.dangdang;

import java.util.HashMap;
import java.util.Map;

public class DrmWrap {
    private final Map<String, byte[]> mKeys = new HashMap<>();

    /** 0 when a key was given for the book, -1 when none. */
    public synchronized int initBookKey(String bookPath, byte[] key, String bookId, boolean isPart) {
        if (key == null || key.length == 0) {
            return -1;
        }
        mKeys.put(bookPath, key);
        return 0;
    }
}
