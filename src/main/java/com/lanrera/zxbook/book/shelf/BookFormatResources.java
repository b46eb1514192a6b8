/*
 * Maps a book file format string to a cover drawable and a label text colour, and applies them to
 * a book cover view and a format label. Both maps are filled once in the static block and are only
 * read afterwards. TXT, RTF, AZW and AZW3 share the blue resources, EPUB and MOBI the green ones,
 * and FB2 and PRC the purple ones.
 */
package com.lanrera.zxbook.book.shelf;

import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class BookFormatResources {
    /**
     * Keys must match exactly and in upper case, so a lookup for "txt" or null finds nothing.
     */
    private static Map<String, Integer> iconByFormat = new HashMap<>();
    private static Map<String, Integer> colorByFormat = new HashMap<>();

    static {
        //处理封面图的资源
        iconByFormat.put("TXT", R.drawable.zx_ic_bg_local_book_blue);
        iconByFormat.put("EPUB", R.drawable.zx_ic_bg_local_book_green);
        iconByFormat.put("FB2", R.drawable.zx_ic_bg_local_book_purple);
        iconByFormat.put("RTF", R.drawable.zx_ic_bg_local_book_blue);
        iconByFormat.put("MOBI", R.drawable.zx_ic_bg_local_book_green);
        iconByFormat.put("PRC", R.drawable.zx_ic_bg_local_book_purple);
        iconByFormat.put("AZW", R.drawable.zx_ic_bg_local_book_blue);
        iconByFormat.put("AZW3", R.drawable.zx_ic_bg_local_book_blue);

        //处理图标上格式的颜色
        colorByFormat.put("TXT", R.color.zx_color_text_blue);
        colorByFormat.put("EPUB", R.color.zx_color_text_dark_green);
        colorByFormat.put("FB2", R.color.zx_color_text_purple);
        colorByFormat.put("RTF", R.color.zx_color_text_blue);
        colorByFormat.put("MOBI", R.color.zx_color_text_dark_green);
        colorByFormat.put("PRC", R.color.zx_color_text_purple);
        colorByFormat.put("AZW", R.color.zx_color_text_blue);
        colorByFormat.put("AZW3", R.color.zx_color_text_blue);
    }

    /**
     * A format with no entry leaves the view's current drawable untouched.
     */
    public static void setFormatIcon(BookView imageView, String format) {
        Integer icon = iconByFormat.get(format);
        if (icon != null) {
            imageView.setImageDrawable(imageView.getResources().getDrawable(icon));
        }
    }

    /**
     * Colour and text are set together and only for a known format, so an unknown one leaves both
     * the old colour and the old text in place.
     */
    public static void setFormatLabel(TextView textView, String format) {
        Integer colorId = colorByFormat.get(format);
        if (colorId != null) {
            textView.setTextColor(ResourceUtil.getColor2(colorId));
            textView.setText(format);
        }
    }
}
