/*
 * An image view that loads a cover and draws two overlays over the image. A corner tag, coloured
 * by the first word in TAG_COLORS it contains, goes in the top-right corner. A full-width "in
 * shelf" strip goes along the bottom. The setters only store state and invalidate; onDraw draws
 * after the image, reusing one rectangle for both overlays.
 */
package com.lanrera.zxbook.book.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.lanrera.zxbook.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A book cover: loads the cover image from a URL, and draws the corner tag ("完结", "更新3章", ...) and
 * the on-shelf mark over it.
 */
public class BookView extends AppCompatImageView {

    /**
     * The corner tags' colours (start, end of the gradient) by a word the tag holds; the first
     * match wins, a tag matching none keeps the default colour.
     */
    public static final Map<String, int[]> TAG_COLORS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this insertion order, which decides ties. A tag holding both "限免"
        // and "折" takes the "限免" colours.
        TAG_COLORS.put("限免", new int[]{0xFFFF5A4A, 0xFFFF8A6A});
        TAG_COLORS.put("免费", new int[]{0xFF2DB55D, 0xFF5CCB7E});
        TAG_COLORS.put("折", new int[]{0xFFFF8A00, 0xFFFFB040});
        TAG_COLORS.put("完结", new int[]{0xFF4A90E2, 0xFF74AEF0});
        TAG_COLORS.put("更新", new int[]{0xFF9B59B6, 0xFFB57FCB});
        TAG_COLORS.put("热", new int[]{0xFFF25A4A, 0xFFF6806F});
    }

    /**
     * setTag(String) overloads View.setTag(Object). A String argument binds to it, so this field
     * is set and the View's own tag is not.
     */
    private String tag;
    private boolean shelfStatusVisible;
    private final Paint tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tagRect = new RectF();

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        float density = getResources().getDisplayMetrics().density;
        tagPaint.setColor(getResources().getColor(R.color.zx_book_view_tag_bg));
        textPaint.setColor(Color.WHITE);
        // 10 dp, scaled by density rather than the font scale.
        textPaint.setTextSize(10 * density);
        resetCover();
    }

    /**
     * Loads the cover; the placeholder shows until it arrives and stays when the URL is empty.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            resetCover();
            return;
        }
        // Glide shows the placeholder while the image loads.
        Glide.with(getContext()).load(url).placeholder(R.drawable.zx_book_cover_default).into(this);
    }

    /**
     * Sets the corner tag; null or empty hides it.
     */
    public void setTag(String tag) {
        this.tag = tag;
        invalidate();
    }

    /**
     * Shows or hides the "on the shelf" mark.
     */
    public void setShelfStatusVisibility(boolean visible) {
        shelfStatusVisible = visible;
        invalidate();
    }

    /**
     * Stops a pending load and drops the image, for a recycled cell.
     */
    public void clearCover() {
        Glide.with(getContext()).clear(this);
        // Also forgets the tag, so the next draw shows none.
        tag = null;
    }

    /**
     * Back to the placeholder cover (local books draw their name over it).
     */
    public void resetCover() {
        setImageResource(R.drawable.zx_book_cover_default);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        if (!TextUtils.isEmpty(tag)) {
            float textWidth = textPaint.measureText(tag);
            float pad = 4 * density;
            // The tag sits in the top-right corner, as wide as its text plus 2 pads and as tall as
            // the text size plus 2 pads. For example, at density 2 with 40 px of text on a 200 px
            // view, it spans x 144–200 and is 36 px tall.
            tagRect.set(getWidth() - textWidth - 2 * pad, 0, getWidth(), textPaint.getTextSize() + 2 * pad);
            Paint paint = tagPaint;
            for (Map.Entry<String, int[]> entry : TAG_COLORS.entrySet()) {
                if (tag.contains(entry.getKey())) {
                    // The gradient runs left to right across the tag only; no match keeps the
                    // plain tag colour.
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new LinearGradient(tagRect.left, 0, tagRect.right, 0,
                            entry.getValue()[0], entry.getValue()[1], Shader.TileMode.CLAMP));
                    break;
                }
            }
            canvas.drawRect(tagRect, paint);
            // The baseline sits one pad plus the descent above the bottom.
            canvas.drawText(tag, tagRect.left + pad, tagRect.bottom - pad - textPaint.descent(), textPaint);
        }
        if (shelfStatusVisible) {
            String mark = getResources().getString(R.string.zx_book_view_in_shelf);
            float pad = 4 * density;
            // The bottom strip has the same height as a tag, spans the full width, and its text is
            // centred.
            float top = getHeight() - textPaint.getTextSize() - 2 * pad;
            tagRect.set(0, top, getWidth(), getHeight());
            canvas.drawRect(tagRect, tagPaint);
            canvas.drawText(mark, (getWidth() - textPaint.measureText(mark)) / 2, getHeight() - pad - textPaint.descent(), textPaint);
        }
    }
}
