/*
 * Stream helpers: quiet closing, and reading a stream to its end as bytes or text.
 */
package com.obmevel.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {

    /**
     * Skips nulls and swallows every close error, so it suits finally blocks where some streams
     * may never have been opened.
     */
    public static void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (Throwable t) {
                    }
                }
            }
        }
    }

    public static String getAsString(InputStream inputStream, String encoding) throws IOException {
        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
        return new String(getAsByteArray(inputStream), encoding);
    }

    /**
     * Reads until read returns -1. The input stream is left open for the caller to close.
     */
    public static byte[] getAsByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int length = -1;
            while (-1 != (length = inputStream.read(buf))) {
                if (length > 0) {
                    output.write(buf, 0, length);
                }
            }
            return output.toByteArray();
        } finally {
            output.close();
        }
    }
}
