/*
 * A text button that shows and acts on one font's state in the reader font list. The owner sets
 * font, url and md5, then calls refreshState, which reads the shared ReadingConfig theme and
 * current font and the FontManager2 download state to pick the label, colors, background and
 * whether the button is enabled. A tap either starts a FontManager2 download keyed by url, or
 * stores the font in ReadingConfig, and then reports to the listener. After selecting a font the
 * button does not redraw itself, so the listener's owner must refresh the rows.
 */
package com.lanrera.zxbook.reader.settings;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.font.FontInfo;
import com.lanrera.zxbook.reader.config.font.FontManager2;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;

public class FontItemButton extends AppCompatTextView implements View.OnClickListener {
    private FontInfo font;
    private String url;
    private String md5;
    private OnFontChangedListener listener;

    public FontItemButton(Context context) {
        super(context);
        initView(context);
    }

    public FontItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setOnClickListener(this);
    }

    /**
     * @param font null表示没有下载
     */
    public void setFont(FontInfo font) {
        this.font = font;

    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param md5 下载字体使用
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Call after font and url are set, because both drive which of the three states is drawn.
     */
    public void refreshState() {
        int bg;
        int textColor;

        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        // No font object means the font is not on the device; the in-progress check below looks
        // the download up by url.
        if (font == null) {
            bg = R.drawable.zx_reader_font_item_button_bg_not_download;
            textColor = ResourceUtil.getColor2(R.color.zx_color_white_100);
            // While a download for this url runs, the label is the progress plus "%", e.g. 42
            // shows "42%". The button is disabled so a second tap cannot start another download.
            if (FontManager2.getInstance().isDownloading(url)) {
                setText(FontManager2.getInstance().getDownloadProgress(url) + "%");
                setEnabled(false);
                bg = R.drawable.zx_reader_font_item_button_bg_downloading;
                textColor = ResourceUtil.getColor2(R.color.zx_color_white_100);
            } else {
                setText(R.string.zx_reader_font_download);
                setEnabled(true);
            }
        } else {
            boolean isDayTheme = theme instanceof DayTheme;
            bg = isDayTheme ? R.drawable.zx_reader_font_item_button_bg_download_day : R.drawable.zx_reader_font_item_button_bg_download_night;
            // The entry equal to the configured font is shown as selected and disabled, so tapping
            // it again does nothing.
            if (font.equals(ReadingConfig.getInstance().getFont())) {
                setText(R.string.zx_reader_font_selected);
                textColor = isDayTheme ? ResourceUtil.getColor2(R.color.zx_color_white_100) : ResourceUtil.getColor2(R.color.zx_color_white_20);
                setEnabled(false);
            } else {
                setText(R.string.zx_reader_font_normal);
                setEnabled(true);
                textColor = isDayTheme ? ResourceUtil.getColor2(R.color.zx_color_red_100) : ResourceUtil.getColor2(R.color.zx_color_white_100);
            }
        }

        setBackgroundResource(bg);
        setTextColor(textColor);
    }

    @Override
    public void onClick(View view) {
        // Shows "0%" and the downloading background at once, before any progress arrives; later
        // percentages appear only when refreshState runs again.
        if (font == null) {
            //没有该字体，下载
            setText("0%");
            setEnabled(false);
            setBackgroundResource(R.drawable.zx_reader_font_item_button_bg_downloading);
            if (listener != null) {
                listener.onFontDownloadStart();
            }

            FontManager2.getInstance().downloadFont(md5, url);
        } else {
            // Only the shared config changes here; this button's text and colors stay as they were
            // until refreshState is called.
            ReadingConfig.getInstance().setFont(font);

            if (listener != null) {
                listener.onFontChanged();
            }
        }
    }

    public void setOnFontChangedListener(OnFontChangedListener listener) {
        this.listener = listener;
    }

    public interface OnFontChangedListener {
        void onFontDownloadStart();

        void onFontChanged();
    }
}
