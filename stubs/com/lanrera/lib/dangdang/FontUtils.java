// Stand-in for the DangDang SDK's font paths: system fonts by family.
package com.lanrera.lib.dangdang;

public final class FontUtils {
    private static final String DEFAULT_FONT = "/system/fonts/DroidSans.ttf";

    private FontUtils() {
    }

    public static String getFontPath() {
        return DEFAULT_FONT;
    }

    public static String getFontPath(String family) {
        return "serif".equals(family) ? "/system/fonts/NotoSerif-Regular.ttf" : DEFAULT_FONT;
    }
}
