/*
 * Parsed font list: license name and url, plus each font's name, download, md5 and size, matching
 * FONT_LIST's default JSON.
 */
package com.lanrera.zxbook.base.config;

import java.util.List;

public class FontList {

    public License license;
    public List<Font> fonts;

    public static class License {
        public String name;
        public String url;
    }

    public static class Font {
        public String name;
        public String download;
        public String md5;
        public String size;
    }
}
