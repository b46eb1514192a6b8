/*
 * Value holder for a font: lookup key, file path and loaded Typeface, with DEFAULT standing for
 * the system sans-serif font. toString prints only the key and the typeface.
 */
package com.lanrera.zxbook.reader.config.font;

import android.graphics.Typeface;

import com.lanrera.lib.dangdang.FontUtils;

public class FontInfo {
    private String key;
    private String path;
    private Typeface typeface;

    /**
     * Shared and mutable, since the setters are public, so a change made through DEFAULT is seen
     * everywhere it is used. The static block fills it when the class loads.
     */
    public static final FontInfo DEFAULT = new FontInfo();

    static {
        DEFAULT.setKey("system");
        DEFAULT.setPath(FontUtils.getFontPath("sans-serif"));
        DEFAULT.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public String toString() {
        return "Font{" +
                "mKey='" + key + '\'' +
                ", mTypeface=" + typeface +
                '}';
    }
}
