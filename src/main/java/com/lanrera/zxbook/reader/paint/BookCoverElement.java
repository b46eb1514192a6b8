/*
 * Draws a book's cover page: a themed background inset from the page edges, a framed cover image,
 * and a centered title, author line and row of info tags. Text, sizes and bitmaps are gathered
 * once in the constructor. draw then computes a text area and an image area, with different
 * layouts for landscape and portrait, and paints background, cover and text in that order so the
 * text ends up on top. The bounds of the drawn title and author lines are kept in rectList and
 * exposed through getRectList. The nested factory creates one element per cover entry.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.NotchScreenUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLPaintContext;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;
import org.geometerplus.zlibrary.text.view.ZLTextCoverElement;

public class BookCoverElement extends ZLTextCoverElement {
    private final String bookName;
    private final String authorText;
    private Paint titlePaint;
    private int lineSpacing;
    private float titleSize;
    private float authorSize;
    private float infoSize;

    private Paint imagePaint;
    /**
     * Fetched once at construction and may be null; drawCover then draws neither the frame nor the
     * image.
     */
    private Bitmap coverBitmap;
    private Bitmap frameBitmap;
    /**
     * Resource id that frameBitmap was decoded from, so drawCover can decode the frame again when
     * the theme's cover background changes.
     */
    private int frameResId;
    private int coverWidth;
    private int coverHeight;
    private int strokeWidth;

    /**
     * Rebuilt on every drawTitleAndInfo call. It holds the glyph bounds of each title line plus
     * the author line's box, but not the info tags.
     */
    private List<Rect> rectList = new ArrayList<>();
    /**
     * coverRect and imageRect are reused across draws; draw reassigns all four sides of both
     * before they are used.
     */
    private Rect coverRect = new Rect();
    private Rect imageRect = new Rect();

    /**
     * In order category, status, word count, with empty values skipped, so it holds zero to three
     * tags.
     */
    private List<String> infoTags = new ArrayList<>();
    private int tagGap;

    public BookCoverElement(ZLCoverEntry coverEntry) {
        if (coverEntry == null) {
            bookName = "";
            authorText = "";
        } else {
            bookName = coverEntry.getBookName();
            authorText = coverEntry.getAuthor() + " / 著";
            String category = coverEntry.getCategory();
            if (!TextUtils.isEmpty(category)) {
                infoTags.add(category);
            }
            String status = coverEntry.getStatus();
            if (!TextUtils.isEmpty(status)) {
                infoTags.add(status);
            }
            String wordCount = coverEntry.getWordCount();
            if (!TextUtils.isEmpty(wordCount)) {
                infoTags.add(wordCount);
            }
        }

        titlePaint = new Paint();
        titlePaint.setUnderlineText(false);
        titlePaint.setStrikeThruText(false);
        titlePaint.setLinearText(false);
        titlePaint.setAntiAlias(true);

        imagePaint = new Paint();
        imagePaint.setUnderlineText(false);
        imagePaint.setStrikeThruText(false);
        imagePaint.setLinearText(false);
        imagePaint.setAntiAlias(true);

        lineSpacing = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_3);
        titleSize = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_32);
        authorSize = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16);
        infoSize = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_14);
        tagGap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_9);
        strokeWidth = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_1);

        // Read only here, so a cover that becomes available after construction is not shown by
        // this element.
        coverBitmap = CoverImageManager.getInstance().getCover();

        int backgroundRes = ReadingConfig.getInstance().getTheme().getCoverBackgroundRes();
        frameBitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), backgroundRes);
        frameResId = backgroundRes;

        coverWidth = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_150);
        coverHeight = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_200);
    }

    @Override
    public void draw(ZLPaintContext context, int pageWidth, int pageHeight) {
        int titleMargin, infoMargin;
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            titleMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_20);
            infoMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_81);
            // 横屏时文字区域放在右侧
            int coverPageWidth = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_256);
            // Landscape puts a fixed-width text column 64-dimen in from the right edge. If
            // pageWidth is 1000 px and the dimens resolve to 64 and 256 px, left = 1000 - 64 - 256
            // = 680 and right = 936.
            coverRect.left = pageWidth - ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_64) - coverPageWidth;
            coverRect.right = coverRect.left + coverPageWidth;
            coverRect.top = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_86);

            imageRect.left = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_80);
            imageRect.top = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_80);
        } else {
            titleMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_12);
            infoMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_48);
            coverRect.left = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_36);
            coverRect.right = pageWidth - ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_36);
            // Portrait spans the page minus 36-dimen margins on both sides, and both tops are
            // passed through NotchScreenUtil.adjustForNotch.
            coverRect.top = NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_348));

            // Centers the image horizontally: a 1080 px page with a 450 px cover gives left = 315.
            imageRect.left = (pageWidth - coverWidth) / 2;
            imageRect.top = NotchScreenUtil.adjustForNotch(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_62));
        }

        // The text area always reaches the page bottom, because the info tags' baseline is
        // measured upward from coverRect.bottom.
        coverRect.bottom = pageHeight;
        imageRect.right = imageRect.left + coverWidth;
        imageRect.bottom = imageRect.top + coverHeight;

        // Order matters: the background is painted first and the text last, so later layers cover
        // earlier ones.
        drawBackground(context, pageWidth, pageHeight);
        drawCover(context, imageRect);
        drawTitleAndInfo(context, coverRect, titleMargin, infoMargin);
    }

    private void drawBackground(ZLPaintContext context, int pageWidth, int pageHeight) {
        Rect backgroundRect = new Rect(0, 0, pageWidth, pageHeight);
        int backgroundGap = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8);
        // Insets the themed background by 8-dimen on every side. It is tinted black under DayTheme
        // and white under any other theme.
        backgroundRect.inset(backgroundGap, backgroundGap);
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        Drawable backgroundDrawable = theme.getBackgroundDrawable();
        backgroundDrawable.setBounds(backgroundRect);
        backgroundDrawable.setTint(theme instanceof DayTheme ? Color.BLACK : Color.WHITE);
        context.drawDrawable(backgroundDrawable);
    }

    private void drawCover(ZLPaintContext context, Rect rect) {
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            return;
        }
        Logger.d("TextCoverElement", "drawImage: width = " + coverBitmap.getWidth() + ", height = " + coverBitmap.getHeight());
        int newResId = ReadingConfig.getInstance().getTheme().getCoverBackgroundRes();
        // Decodes the frame again only when the theme's cover background resource differs from the
        // one already decoded.
        if (frameResId != newResId) {
            frameBitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), newResId);
            frameResId = newResId;
        }
        context.drawBitmap(frameBitmap, null, rect, null);
        int inset = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_9);
        // The inset changes imageRect in place; it does not build up over draws because draw
        // reassigns every side first.
        rect.inset(inset, inset);
        int color = ReadingConfig.getInstance().getTheme().getTransparentColor();
        // SRC_ATOP tints only the opaque pixels of the cover with the theme's transparent color.
        // The filter is removed afterwards so imagePaint carries no filter into later draws.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imagePaint.setColorFilter(colorFilter);
        context.drawBitmap(coverBitmap, null, rect, imagePaint);
        imagePaint.setColorFilter(null);
    }

    private void drawTitleAndInfo(ZLPaintContext context, Rect rect, int titleMargin, int infoMargin) {
        Typeface typeface = ReadingConfig.getInstance().getFont().getTypeface();
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
        titlePaint.setColor(ReadingConfig.getInstance().getTheme().getShadowColor());
        titlePaint.setTextSize(titleSize);

        /** === 绘制书名 === **/
        List<String> lines = ReaderPaintManager.splitTextIntoLines(bookName, rect.width(), 2, titlePaint);
        int top = rect.top;
        Paint.FontMetricsInt fontMetricsInt = titlePaint.getFontMetricsInt();
        // ascent为负数，descent为正数
        int ascent = (int) titlePaint.ascent();
        int descent = (int) titlePaint.descent();

        rectList.clear();
        for (String line : lines) {
            // fontMetricsInt.ascent is negative, so the text's top lands exactly on top: with top
            // 500 and ascent -30 the baseline is 530.
            int baseline = top - fontMetricsInt.ascent;
            int lineWidth = (int) titlePaint.measureText(line);
            // Centers the line: a 300 px line in a 1000 px area starting at 36 gives offsetX = 36
            // + 350 = 386.
            int offsetX = rect.left + (rect.width() - lineWidth) / 2;
            
            if (!TextUtils.isEmpty(line)) {
                // 记录每行文字的区域
                Rect lineRange = new Rect();
                lineRange.left = offsetX;
                lineRange.right = lineRange.left + lineWidth;
                lineRange.top = baseline + ascent;
                lineRange.bottom = baseline + descent;
                // getTextBounds overwrites all four fields set above with the glyph bounds relative to
                // the line's origin, so they are moved to where the line is drawn.
                titlePaint.getTextBounds(line, 0, line.length(), lineRange);
                lineRange.offset(offsetX, baseline);
                rectList.add(lineRange);
            }
            context.drawString(offsetX, baseline, line.toCharArray(), 0, line.length(), titlePaint);
            // Advances by one full line height (descent minus ascent) plus lineSpacing.
            top += fontMetricsInt.descent - fontMetricsInt.ascent + lineSpacing;
        }

        /** === 绘制作者 === **/
        top = top - lineSpacing + titleMargin;
        // top has had the last line's trailing lineSpacing removed and titleMargin added, so the
        // author line starts titleMargin below the last title line. The paint is reused with a
        // normal weight, the author size and a dimmer color.
        titlePaint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        titlePaint.setTextSize(authorSize);
        titlePaint.setColor(ReadingConfig.getInstance().getTheme().getDisabledColor());
        titlePaint.getFontMetricsInt(fontMetricsInt);
        int baseline = (int) (top - titlePaint.ascent());
        int lineWidth = (int) titlePaint.measureText(authorText);
        ascent = (int) titlePaint.ascent();
        descent = (int) titlePaint.descent();
        int offsetX = rect.left + (rect.width() - lineWidth) / 2;

        // Unlike the title lines, the author box is the ascent-to-descent box around the baseline,
        // not the glyph bounds.
        Rect lineRange = new Rect();
        lineRange.left = offsetX;
        lineRange.right = lineRange.left + lineWidth;
        lineRange.top = baseline + ascent;
        lineRange.bottom = baseline + descent;
        rectList.add(lineRange);
        context.drawString(offsetX, baseline, authorText.toCharArray(), 0, authorText.length(), titlePaint);

        /** === 绘制标签 === **/
        titlePaint.setTextSize(infoSize);
        titlePaint.setColor(ReadingConfig.getInstance().getTheme().getStrokeColor40());
        titlePaint.setStrokeWidth(strokeWidth);

        // Total row width is the sum of the tag widths plus, between each pair of neighbours, a
        // divider and a gap on each side. Tags of 100, 80 and 60 px with stroke 2 and gap 9 give
        // 240 + 2 × (2 + 18) = 280.
        int size = infoTags.size();
        int totalWidth = 0;
        for (int i = 0; i < size; i++) {
            String info = infoTags.get(i);
            totalWidth += titlePaint.measureText(info);
            if (i != size - 1) {
                totalWidth += strokeWidth + tagGap * 2;
            }
        }
        offsetX = rect.left + (rect.width() - totalWidth) / 2;
        // Places the tag baseline infoMargin above the area's bottom, less the descent, so
        // descenders stay above that margin.
        baseline = (int) (rect.bottom - infoMargin - titlePaint.descent());
        // Divider height is the text size minus the descent, drawn upward from the baseline.
        int stroke = (int) (titlePaint.getTextSize() - titlePaint.descent());
        for (int i = 0; i < size; i++) {
            String info = infoTags.get(i);
            context.drawString(offsetX, baseline, info.toCharArray(), 0, info.length(), titlePaint);
            // Each tag is followed by a gap, then a divider if another tag follows, then a second
            // gap.
            offsetX += titlePaint.measureText(info) + tagGap;
            if (i != size - 1) {
                context.drawLine(offsetX, baseline - stroke, offsetX, baseline, titlePaint);
                offsetX += tagGap;
            }
        }
    }

    @Override
    public List<Rect> getRectList() {
        return rectList;
    }

    public static class CoverElementFactory extends Factory {
        @Override
        public ZLTextCoverElement create(ZLCoverEntry entry) {
            return new BookCoverElement(entry);
        }
    }
}
