// Stand-in for FBReader's ZLArrayUtils: grows the parallel arrays of a text model.
package org.geometerplus.zlibrary.core.util;

public final class ZLArrayUtils {
    private ZLArrayUtils() {
    }

    public static int[] createCopy(int[] array, int dataSize, int newLength) {
        int[] copy = new int[newLength];
        System.arraycopy(array, 0, copy, 0, Math.min(dataSize, newLength));
        return copy;
    }

    public static byte[] createCopy(byte[] array, int dataSize, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(array, 0, copy, 0, Math.min(dataSize, newLength));
        return copy;
    }
}
