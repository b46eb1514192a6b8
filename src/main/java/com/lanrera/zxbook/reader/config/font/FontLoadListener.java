/*
 * Callbacks FontManager2 sends, per font key, about a download's progress and result.
 */
package com.lanrera.zxbook.reader.config.font;

public interface FontLoadListener {
    void onFontProgress(String fontKey, int progress);

    void onFontLoaded(String fontKey, FontInfo font);

    void onFontError(String fontKey);
}
