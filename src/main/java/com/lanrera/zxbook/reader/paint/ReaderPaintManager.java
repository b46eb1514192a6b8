/*
 * Singleton holding the shared paints, two ReaderLayer instances and cached backgrounds used to
 * paint reader pages. It draws text and overlay layers, highlight and underline marks, cover and
 * reader backgrounds, paragraph count markers and a loading message. init builds the layers and
 * paints eagerly, and reset clears them; the private getters recreate anything that has been
 * cleared. The static splitTextIntoLines is also used by the cover element to wrap titles. The
 * reader background bitmap is reloaded when the theme's resource id changes, while the cached
 * cover background drawable only changes after releaseDrawable or reset.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.image.BookImageManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.ui.android.image.ZLAndroidImageManager;

public class ReaderPaintManager {
    /**
     * Created eagerly at class load; the private constructor prevents other instances.
     */
    private static final ReaderPaintManager instance = new ReaderPaintManager();
    //绘图组件
    private ReaderLayer textLayer;
    /**
     * Drawn after textLayer in drawLayers, so its marks sit on top of the text.
     */
    private ReaderLayer overlayLayer;
    private Paint fillPaint;
    private Paint linePaint;
    private Paint textPaint;
    private Drawable backgroundDrawable;

    /**
     * 0 means no bitmap has been decoded; drawReaderBackground compares this id to the theme's id
     * to decide whether to decode.
     */
    private int backgroundResId = 0;
    private Bitmap backgroundBitmap;
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static ReaderPaintManager getInstance() {
        return instance;
    }

    private ReaderPaintManager() {
    }

    public void init() {
        // 创建实例以触发这些类的静态初始化
        new BookImageManager();
        new TitleElement.TitleFactory();
        new BookCoverElement.CoverElementFactory();
        ZLAndroidImageManager.Instance();

        // After init these are non-null, but reset clears them, so the rest of the class reaches
        // them through the lazy getters.
        textLayer = new ReaderLayer();
        overlayLayer = getOverlayLayer();
        fillPaint = getFillPaint();
        linePaint = getLinePaint();
        textPaint = getTextPaint();
    }

    /**
     * 清空Drawable，下次绘制时重新生成
     */
    public void releaseDrawable() {
        // drawCoverBackground then fetches the drawable from the current theme on its next call.
        backgroundDrawable = null;
    }

    public void reset() {
        textLayer = null;
        overlayLayer = null;
        fillPaint = null;
        linePaint = null;
        textPaint = null;
        backgroundDrawable = null;
        backgroundBitmap = null;
        // Zeroing the id forces drawReaderBackground to decode again even if the theme resource is
        // unchanged.
        backgroundResId = 0;
    }

    private ReaderLayer getTextLayer() {
        if (textLayer == null) {
            textLayer = new ReaderLayer();
        }
        return textLayer;
    }

    private ReaderLayer getOverlayLayer() {
        if (overlayLayer == null) {
            overlayLayer = new ReaderLayer();
        }
        return overlayLayer;
    }

    private Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        return fillPaint;
    }

    private Paint getTextPaint() {
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Sets 10 dp plus 0.5, e.g. density 3 gives 30.5 px. drawMarkers overwrites this size
            // on every call.
            textPaint.setTextSize(10 * ReadingConfig.getInstance().getDensity() + 0.5f);
            textPaint.setAntiAlias(true);
            textPaint.setAlpha(255);
        }
        return textPaint;
    }

    private Paint getLinePaint() {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStrokeWidth(ReadingConfig.getInstance().getRoundedDensity());
        }
        return linePaint;
    }

    /**
     * 将文字层和划线笔记层画到Canvas上
     */
    public void drawLayers(Canvas animateCanvas) {
        // Overlay is drawn second so highlights and notes appear over the text.
        getTextLayer().draw(animateCanvas);
        getOverlayLayer().draw(animateCanvas);
    }

    /**
     * 绘制划线和笔记到Canvas
     */
    public void drawPageOverlay(ZLTextPage page) {
        getOverlayLayer().drawPage(page);
    }

    /**
     * 绘制文字到Canvas
     */
    public void drawPageText(ZLTextPage page) {
        getTextLayer().drawText(page);
    }

    /**
     * 绘制书籍封面的背景
     */
    public void drawCoverBackground(Rect rect, Bitmap animateBitmap) {
        Canvas canvas = new Canvas(animateBitmap);
        if (backgroundDrawable == null) {
            // The theme's bookmark-added drawable is cached; a theme change is not picked up until
            // releaseDrawable or reset clears it.
            backgroundDrawable = ReadingConfig.getInstance().getTheme().getBookmarkAddedDrawable();
        }
        backgroundDrawable.setBounds(rect);
        backgroundDrawable.draw(canvas);
    }

    /**
     * 绘制高亮区域的背景
     */
    public void drawHighlightRects(List<Rect> rect, Bitmap animateBitmap) {
        if (rect.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(animateBitmap);
        // Main theme color at alpha 0x4c. Start and end are equal, so the gradient paints a flat
        // fill.
        int startColor = ColorUtils.setAlphaComponent(ResourceUtil.getColor2(R.color.zx_main_theme_color), 0x4c);
        int endColor = startColor;
        for (Rect area : rect) {
            drawGradientRect(canvas, area.left, area.top, area.right, area.bottom, startColor, endColor);
        }
    }

    /**
     * 绘制高亮区域
     */
    private void drawGradientRect(Canvas canvas, int left, int top, int right, int bottom, int startColor, int endColor) {
        int l, t, r, b;
        // Normalizes inverted rects so they still draw, and the +1 below makes right and bottom
        // inclusive: left 50, right 20 gives a fill from 20 to 51.
        if (right < left) {
            l = right;
            r = left;
        } else {
            l = left;
            r = right;
        }
        if (bottom < top) {
            t = bottom;
            b = top;
        } else {
            t = top;
            b = bottom;
        }
        LinearGradient gradient = new LinearGradient(l, t, r + 1, b + 1, startColor, endColor, Shader.TileMode.MIRROR);
        getFillPaint().setShader(gradient);
        canvas.drawRect(l, t, r + 1, b + 1, fillPaint);
        // Clearing the shader keeps the gradient out of any later use of fillPaint.
        getFillPaint().setShader(null);
    }

    /**
     * 绘制整个文字的下划线（点评/笔记）
     */
    public void drawUnderlines(Set<Rect> rectList, Bitmap animateBitmap) {
        if (rectList.isEmpty()) {
            return;
        }

        Canvas canvas = new Canvas(animateBitmap);
        Paint paint = getLinePaint();
        // 把下划线绘制在背景文字上
        paint.setColor(ReadingConfig.getInstance().getTheme().getMainThemeColor());
        for (Rect lineInfo : rectList) {
            // Each underline runs along the rect's bottom edge and is extended one pixel to the
            // right.
            canvas.drawLine(lineInfo.left, lineInfo.bottom, lineInfo.right + 1, lineInfo.bottom, paint);
        }
    }

    /**
     * 对文字按行进行分割
     *
     * @param text     文本
     * @param width    最大宽度（单位像素）
     * @param maxLines 最大行数
     * @param paint    文字画笔
     * @return 分割后的行
     */
    public static List<String> splitTextIntoLines(final String text, int width, int maxLines, Paint paint) {
        // Returns an empty list for null or empty text. Each newline-separated segment is cut into
        // pieces with breakText, which counts how many leading characters fit in width. Collection
        // stops once maxLines pieces exist. Example: "abcdefgh" where 3 characters fit, with
        // maxLines 2, gives "abc" and "def", and the rest is dropped. An empty segment from "\n\n"
        // measures 0 and adds no line.
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return lines;
        }

        // 处理以\n换行的文本
        for (String line : text.split("\n")) {
            int length = paint.breakText(line, true, width, null);
            // length is 0 when not even one character fits, which ends the segment without adding
            // a line.
            while (length > 0 && length <= line.length()) {
                lines.add(line.substring(0, length));
                if (lines.size() >= maxLines || length >= line.length()) {
                    break;
                } else {
                    line = line.substring(length);
                    length = paint.breakText(line, true, width, null);
                }
            }
            // Stops reading later segments once the limit is reached.
            if (lines.size() >= maxLines) {
                break;
            }
        }

        return lines;
    }

    public void drawBackground(Bitmap animateBitmap) {
        // Up-down and auto-move animations get a transparent bitmap instead of a painted
        // background.
        if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoMoveAnimation()) {
            animateBitmap.eraseColor(Color.TRANSPARENT);
        } else {
            getInstance().drawReaderBackground(new Canvas(animateBitmap));
        }
    }

    public void drawReaderBackground(Canvas canvas) {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        int sceneBackgroundRes = theme.getSceneBackgroundRes();
        // With a scene resource, the bitmap is decoded once per resource id and stretched over the
        // full display size. Otherwise the canvas is filled with the theme's default text color.
        if (sceneBackgroundRes != 0) {
            if (backgroundResId != sceneBackgroundRes) {
                backgroundResId = sceneBackgroundRes;
                backgroundBitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), sceneBackgroundRes);
            }

            final Rect dstRect = new Rect();
            dstRect.right = ReadingConfig.getInstance().getDisplayWidth();
            dstRect.bottom = ReadingConfig.getInstance().getDisplayHeight();
            canvas.drawBitmap(backgroundBitmap, null, dstRect, null);
        } else {
            int color = theme.getDefaultTextColor();
            bgPaint.setColor(color);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), bgPaint);
        }
    }

    public void drawMarkers(Map<Rect, Integer> paraCountMap, Canvas textCanvas, float fraction) {
        if (paraCountMap == null) {
            return;
        }

        Rect textBounds = new Rect();
        Paint textPaint = getTextPaint();
        // Scales the shared paint's size by fraction; the change persists for later users of
        // textPaint.
        textPaint.setTextSize(10 * ReadingConfig.getInstance().getDensity() * fraction);
        for (Rect rect : paraCountMap.keySet()) {
            ReaderTheme theme = ReadingConfig.getInstance().getTheme();
            int markerRes = theme.getThoughtCountRes();
            // The theme's marker drawable is fetched for each rect and drawn only if it resolves.
            Drawable page = AppUtils.getApplication().getDrawable(markerRes);
            if (page != null) {
                page.setBounds(rect);
                page.draw(textCanvas);
            }

            String text = String.valueOf(paraCountMap.get(rect));
            textPaint.setColor(theme.getMenuIconColor());
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Text bounds are relative to the baseline, so subtracting their center centers the
            // glyphs. Bounds from -20 to 0 give centerY -10, so the baseline is placed 10 px below
            // the rect's center.
            int middleWidth = textBounds.centerX();
            int middleHeight = textBounds.centerY();
            textCanvas.drawText(text, rect.centerX() - middleWidth, rect.centerY() - middleHeight, textPaint);
        }
    }

    public void drawLoadingText(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Uses a fresh paint on each call, so the shared textPaint is left untouched.
        Paint textPaint = new Paint();
        textPaint.setTextSize(ResourceUtil.getDimension2(R.dimen.zx_distance_14));
        textPaint.setColor(ReadingConfig.getInstance().getTheme().getLabelAlphaColor());
        textPaint.setTypeface(ReadingConfig.getInstance().getFont().getTypeface());
        textPaint.setAntiAlias(true);

        String loadingText = "正在加载中";
        Rect textSize = new Rect();
        textPaint.getTextBounds(loadingText, 0, loadingText.length(), textSize);
        float width = textSize.width();
        float height = textSize.height();
        float x = (ReadingConfig.getInstance().getDisplayWidth() - width) / 2f;
        // Adds the text size to the centered top to get a baseline. A 2000 px display, 40 px
        // bounds height and 42 px text size give y = 980 + 42 = 1022.
        float y = ((ReadingConfig.getInstance().getDisplayHeight() - height) / 2f) + textPaint.getTextSize();
        canvas.drawText(loadingText, x, y, textPaint);
    }
}
