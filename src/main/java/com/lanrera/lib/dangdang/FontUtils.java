package com.lanrera.lib.dangdang;

import java.io.File;

/**
 * The system's font files, for the EPUB engine.
 */
public class FontUtils {
    static final String FONT_DIR = "/system/fonts/";

    /**
     * The system's default text font.
     */
    public static String getFontPath() {
        return getFontPath("sans-serif");
    }

    /**
     * The file of a system font family ("sans-serif", "serif", "monospace"); the default font
     * for an unknown family.
     */
    public static String getFontPath(String family) {
        String file;
        if ("serif".equals(family)) {
            file = "NotoSerif-Regular.ttf";
        } else if ("monospace".equals(family)) {
            file = "DroidSansMono.ttf";
        } else {
            file = "Roboto-Regular.ttf";
        }
        if (!new File(FONT_DIR + file).exists() && new File(FONT_DIR + "DroidSans.ttf").exists()) {
            file = "DroidSans.ttf";
        }
        return FONT_DIR + file;
    }
}
