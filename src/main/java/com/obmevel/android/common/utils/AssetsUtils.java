/*
 * Loads a named file from the app's assets as text, bytes, a Bitmap or a Drawable. Each public
 * getter opens the stream through open and hands it to one decoder. It then closes the stream in a
 * finally block, so the stream is released even when decoding throws.
 */
package com.obmevel.android.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {

    public static String getString(Context context, String name) throws Exception {
        InputStream is = null;
        try {
            is = open(context, name);
            // The bytes are read fully before being decoded as UTF-8.
            return IoUtils.getAsString(is, StandardCharsets.UTF_8.name());
        } finally {
            IoUtils.close(is);
        }
    }

    public static byte[] getByteArray(Context context, String name) throws Exception {
        InputStream is = null;
        try {
            is = open(context, name);
            return IoUtils.getAsByteArray(is);
        } finally {
            IoUtils.close(is);
        }
    }

    public static Bitmap getBitmap(Context context, String name) throws Exception {
        InputStream is = null;
        try {
            is = open(context, name);
            // BitmapFactory returns null rather than throwing when the data is not an image, so a
            // null result means the data could not be decoded.
            return BitmapFactory.decodeStream(is);
        } finally {
            IoUtils.close(is);
        }
    }

    public static Drawable getDrawable(Context context, String name) throws Exception {
        InputStream is = null;
        try {
            is = open(context, name);
            // The asset name is also used as the Drawable's source name.
            return Drawable.createFromStream(is, name);
        } finally {
            IoUtils.close(is);
        }
    }

    private static InputStream open(Context context, String name) throws IOException {
        // An empty name is rejected before AssetManager is touched. A missing asset makes
        // AssetManager.open throw an IOException.
        if (ObjUtils.empty(name)) {
            throw new IllegalArgumentException("empty name");
        }
        InputStream is = context.getAssets().open(name);
        if (is == null) {
            throw new IllegalStateException("open " + name + " failed");
        }
        return is;
    }
}
