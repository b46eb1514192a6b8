/*
 * Loads images into the WebP view through Glide and decides from a URL's extension whether that
 * view should be used.
 */
package com.lanrera.android.ad.base.util;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lanrera.android.ad.base.view.WebPImageView;

public class ImageUtils {
    public final static String IMG_TYPE_WEBP = "webp";
    public final static String IMG_TYPE_GIF = "gif";

    public static void loadWebp(WebPImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .into(imageView);
    }

    public static boolean supportWebP(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String suffix = null;
        // The suffix is the text after the last dot, e.g. "a/b.webp" gives "webp"; the match is
        // case-sensitive, and a URL with no dot yields null and returns false.
        int index = url.lastIndexOf(".");
        if (index >= 0) {
            suffix = url.substring(index + 1);
        }
        return IMG_TYPE_WEBP.equals(suffix) || IMG_TYPE_GIF.equals(suffix);
    }
}
