/*
 * Assembles styled text one segment at a time into a single SpannableStringBuilder. span() starts
 * a builder holding the first segment, and style fields are staged on the builder. append() or
 * build() then commits the pending segment: it appends the segment to the result and attaches a
 * span for each staged style over just that segment's character range. Every staged style is reset
 * after a commit, so each style applies only to the segment it was set for and must be set again
 * for the next. build() commits the last pending segment and returns the same result object that
 * the builder keeps appending to.
 */
package com.lanrera.zxbook.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.lanrera.android.utils.AppUtils;

public class HighlightBuilder {

    /**
     * Entry point: the given text becomes the first pending segment, and nothing is appended to
     * the result until append() or build() runs.
     */
    public static SpanBuilder span(CharSequence text) {
        return new SpanBuilder(text);
    }

    /**
     * 逐段追加文字，每段设置的样式只作用于该段
     */
    public static class SpanBuilder {
        /**
         * Sentinel meaning no color is staged. The color fields hold this value when unset, so
         * passing exactly this value as a color looks the same as not setting one and adds no
         * span.
         */
        private int unsetColor = 301989888;
        private CharSequence text;
        private SpannableStringBuilder result;
        /**
         * Flags for most spans; quote and bullet spans use 0 instead. Exclusive-exclusive means
         * the spans do not grow to cover text inserted at either edge of the segment.
         */
        private int spanFlags;

        private int foregroundColor; //前景色
        private int backgroundColor; //背景色
        private boolean strikethrough; //删除线
        private boolean underline; //下划线

        private boolean superscript; //上标
        private boolean subscript; //下标

        private boolean bold; //加黑
        private boolean italic; //倾斜

        private boolean boldItalic; //加黑并倾斜
        private String typefaceFamily; //字体 family name

        private int quoteColor = unsetColor; //引用竖线颜色
        private boolean hasBullet; //项目符号

        private boolean hasLeadingMargin; //缩进
        private int bulletGapWidth;
        private int bulletColor;
        private int leadingMarginFirst;
        private int leadingMarginRest;

        private Layout.Alignment alignment; //文字对齐
        /**
         * -1 means unset for both relativeSize and scaleX, so -1 itself can never be applied as a
         * scale.
         */
        private float relativeSize = -1;
        private float scaleX = -1;

        private boolean hasResImage; //插入图片:资源 id
        private boolean hasUriImage; //插入图片:URI
        private boolean hasDrawableImage; //插入图片:Drawable
        private boolean hasBitmapImage; //插入图片:Bitmap
        private Bitmap bitmap;
        private Drawable drawable;
        private Uri imageUri;
        private int imageResId;

        private ClickableSpan clickableSpan; //点击事件

        private String url; //超链接
        private boolean hasBlur; //模糊
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;

        /**
         * The sentinels set here match the values applySpans restores after each commit, so the
         * first segment starts from the same blank state as later ones.
         */
        private SpanBuilder(CharSequence text) {
            this.text = text;
            spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            foregroundColor = unsetColor;
            backgroundColor = unsetColor;
            quoteColor = unsetColor;
            relativeSize = -1;
            scaleX = -1;
            result = new SpannableStringBuilder();
        }

        /**
         * Stages a color for the pending segment only; it is applied and cleared on the next
         * append() or build().
         */
        public SpanBuilder setForegroundColor(int color) {
            this.foregroundColor = color;
            return this;
        }

        /**
         * Commits the current text with its staged styles before switching, so styles set before
         * this call belong to the old segment and styles set after it belong to the next one.
         */
        public SpanBuilder append(CharSequence next) {
            applySpans();
            this.text = next;
            return this;
        }

        /**
         * Each call commits the pending text again, so call it once after the last append. The
         * returned builder is the live result object, not a copy.
         */
        public SpannableStringBuilder build() {
            applySpans();
            return result;
        }

        /**
         * Appends the pending text, then spans [start, end) of the range just appended. Example:
         * result "ab" and pending "cde" give start 2 and end 5, so the spans cover only "cde".
         */
        private void applySpans() {
            int start = result.length();
            result.append(text);
            int end = result.length();
            if (foregroundColor != unsetColor) {
                result.setSpan(new ForegroundColorSpan(foregroundColor), start, end, spanFlags);
                foregroundColor = unsetColor;
            }
            if (backgroundColor != unsetColor) {
                result.setSpan(new BackgroundColorSpan(backgroundColor), start, end, spanFlags);
                backgroundColor = unsetColor;
            }
            if (hasLeadingMargin) {
                result.setSpan(new LeadingMarginSpan.Standard(leadingMarginFirst, leadingMarginRest), start, end, spanFlags);
                hasLeadingMargin = false;
            }

            // QuoteSpan and BulletSpan are paragraph styles and are set with flags 0 rather than
            // spanFlags.
            if (quoteColor != unsetColor) {
                result.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }
            if (hasBullet) {
                result.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }

            if (relativeSize != -1) {
                result.setSpan(new RelativeSizeSpan(relativeSize), start, end, spanFlags);
                relativeSize = -1;
            }
            if (scaleX != -1) {
                result.setSpan(new ScaleXSpan(scaleX), start, end, spanFlags);
                scaleX = -1;
            }
            if (strikethrough) {
                result.setSpan(new StrikethroughSpan(), start, end, spanFlags);
                strikethrough = false;
            }
            if (underline) {
                result.setSpan(new UnderlineSpan(), start, end, spanFlags);
                underline = false;
            }
            if (superscript) {
                result.setSpan(new SuperscriptSpan(), start, end, spanFlags);
                superscript = false;
            }
            if (subscript) {
                result.setSpan(new SubscriptSpan(), start, end, spanFlags);
                subscript = false;
            }
            // bold, italic and boldItalic each add their own StyleSpan, so setting several stacks
            // them on the same range.
            if (bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD), start, end, spanFlags);
                bold = false;
            }
            if (italic) {
                result.setSpan(new StyleSpan(Typeface.ITALIC), start, end, spanFlags);
                italic = false;
            }
            if (boldItalic) {
                result.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, spanFlags);
                boldItalic = false;
            }
            if (typefaceFamily != null) {
                result.setSpan(new TypefaceSpan(typefaceFamily), start, end, spanFlags);
                typefaceFamily = null;
            }
            if (alignment != null) {
                result.setSpan(new AlignmentSpan.Standard(alignment), start, end, spanFlags);
                alignment = null;
            }

            // Only one image is attached per segment, chosen in the order bitmap, drawable, URI,
            // resource id. An ImageSpan replaces how the segment's characters are drawn.
            if (hasBitmapImage || hasDrawableImage || hasUriImage || hasResImage) {
                if (hasBitmapImage) {
                    // Bitmap, URI and resource images need a Context, which is taken from
                    // AppUtils.getContext().
                    result.setSpan(new ImageSpan(AppUtils.getContext(), bitmap), start, end, spanFlags);
                    bitmap = null;
                    hasBitmapImage = false;
                } else if (hasDrawableImage) {
                    result.setSpan(new ImageSpan(drawable), start, end, spanFlags);
                    drawable = null;
                    hasDrawableImage = false;
                } else if (hasUriImage) {
                    result.setSpan(new ImageSpan(AppUtils.getContext(), imageUri), start, end, spanFlags);
                    imageUri = null;
                    hasUriImage = false;
                } else {
                    result.setSpan(new ImageSpan(AppUtils.getContext(), imageResId), start, end, spanFlags);
                    imageResId = 0;
                    hasResImage = false;
                }
            }

            // The caller's ClickableSpan instance is attached directly, not wrapped.
            if (clickableSpan != null) {
                result.setSpan(clickableSpan, start, end, spanFlags);
                clickableSpan = null;
            }

            if (url != null) {
                result.setSpan(new URLSpan(url), start, end, spanFlags);
                url = null;
            }
            if (hasBlur) {
                result.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)), start, end, spanFlags);
                hasBlur = false;
            }
            // Restoring the flags here ends the commit, so any flag change covers one segment
            // only.
            spanFlags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}
