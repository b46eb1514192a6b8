/*
 * Draws a small badge: a rounded rectangle filled with a diagonal two-color gradient, with an
 * optional text label on top. init reads the colors, the per-corner radii and the text style from
 * attributes. onSizeChanged builds the outline path and the gradient shader from the new size, and
 * onDraw fills that path before drawing the text over it. setTip and setGradientType change state
 * and call invalidate, but the path only takes shape once onSizeChanged has run.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 角标 View
 */
public class CornerMarkView extends View {

    private Paint fillPaint;
    private int startColor;
    private int endColor;
    // 右下方的圆角
    private float bottomRightRadius;
    private float bottomLeftRadius;
    private float topLeftRadius;
    private float topRightRadius;
    // 角标 文字
    private String tip;
    private Paint textPaint;
    private Rect textBounds;
    /**
     * Null until onSizeChanged or setGradientType builds it; both rebuild it from startColor and
     * endColor.
     */
    private Shader shader;
    private Path path;
    private RectF rectF;
    /**
     * -1 is a marker meaning center the text horizontally; any other value is the text's left x
     * position in pixels.
     */
    private float tipLeftMargin = -1;

    public CornerMarkView(Context context) {
        this(context, null);
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CornerMarkView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // No default style attribute is passed here, so the defStyleAttr given to the constructor
        // plays no part in these values.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Zx_CornerMarkView);
        startColor = attributes.getColor(R.styleable.Zx_CornerMarkView_startColor, ResourceUtil.getColor2(R.color.zx_color_gradient_red_start));
        endColor = attributes.getColor(R.styleable.Zx_CornerMarkView_endColor, ResourceUtil.getColor2(R.color.zx_color_gradient_red_end));
        tip = attributes.getString(R.styleable.Zx_CornerMarkView_tip);
        int tipTextColor = attributes.getColor(R.styleable.Zx_CornerMarkView_tipColor, ResourceUtil.getColor2(R.color.zx_color_white_100));
        float tipTextSize = attributes.getDimension(R.styleable.Zx_CornerMarkView_tipSize, ResourceUtil.getDimension2(R.dimen.zx_distance_10));
        // 打造圆角矩形
        topLeftRadius = attributes.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkTopLeftRadius, ResourceUtil.getDimension2(R.dimen.zx_distance_4));
        topRightRadius = attributes.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkTopRightRadius, ResourceUtil.getDimension2(R.dimen.zx_distance_2));
        bottomLeftRadius = attributes.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkBottomLeftRadius, 0.0F);
        bottomRightRadius = attributes.getDimension(R.styleable.Zx_CornerMarkView_cornerMarkBottomRightRadius, ResourceUtil.getDimension2(R.dimen.zx_distance_14));
        attributes.recycle();

        // 填充的画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(tipTextSize);
        textPaint.setColor(tipTextColor);
        textBounds = new Rect();

    }

    /**
     * A non-empty tip also switches to a fixed left margin, so the text is left-aligned from then
     * on; an empty or null tip keeps the previous margin and drawTip draws nothing.
     */
    public void setTip(String content) {
        this.tip = content;
        if (!TextUtils.isEmpty(this.tip)) {
            setTipLeftMargin(ResourceUtil.getDimension2(R.dimen.zx_distance_4));
        }
        invalidate();
    }

    private void setTipLeftMargin(float tipLeftMargin) {
        this.tipLeftMargin = tipLeftMargin;
    }

    public void setGradientType(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Uppercasing makes the match case-insensitive, so "blue" selects BLUE; an unknown name
        // keeps the current colors but still rebuilds the shader.
        String tempType = type.toUpperCase();
        if (GradientType.RED.name().equals(tempType)) {
            startColor = ResourceUtil.getColor2(R.color.zx_color_gradient_red_start);
            endColor = ResourceUtil.getColor2(R.color.zx_color_gradient_red_end);
        } else if (GradientType.BLUE.name().equals(tempType)) {
            startColor = ResourceUtil.getColor2(R.color.zx_color_gradient_blue_start);
            endColor = ResourceUtil.getColor2(R.color.zx_color_gradient_blue_end);
        } else if (GradientType.PURPLE.name().equals(tempType)) {
            startColor = ResourceUtil.getColor2(R.color.zx_color_gradient_purple_start);
            endColor = ResourceUtil.getColor2(R.color.zx_color_gradient_purple_end);
        }
        // Uses the current size, which is 0 by 0 before layout; onSizeChanged later rebuilds the
        // shader from the colors chosen here.
        shader = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d("CornerMarkView", "CornerMarkView---onSizeChanged() called with: w = [" + w + "], h = [" + h + "], oldw = [" + oldw + "], oldh = [" + oldh + "]");
        super.onSizeChanged(w, h, oldw, oldh);
        // The same RectF is reused on every later size change.
        if (rectF == null) {
            rectF = new RectF();
        }
        // 圆角矩形区域
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = w;
        rectF.bottom = h;
        // 圆角组
        float[] radiusList = new float[8];
        // 左上角
        radiusList[0] = topLeftRadius;
        radiusList[1] = topLeftRadius;
        // 右上角
        radiusList[2] = topRightRadius;
        radiusList[3] = topRightRadius;
        // 右下角
        radiusList[4] = bottomRightRadius;
        radiusList[5] = bottomRightRadius;
        // 左下角
        radiusList[6] = bottomLeftRadius;
        radiusList[7] = bottomLeftRadius;
        // addRoundRect reads the array as x/y radius pairs clockwise from the top-left, so each
        // corner is circular; reset drops the outline built for the previous size.
        path.reset();
        path.addRoundRect(rectF, radiusList, Path.Direction.CW);
        // The gradient runs from the top-left to the bottom-right corner, and CLAMP keeps the end
        // colors beyond those points.
        shader = new LinearGradient(0, 0, w, h, startColor, endColor, Shader.TileMode.CLAMP);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes first so that the text is painted on top of it.
        drawBackground(canvas);
        drawTip(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Before the first onSizeChanged the path is empty, so nothing is filled.
        fillPaint.setShader(shader);
        canvas.drawPath(path, fillPaint);
    }

    /**
     * 绘制角标文字
     *
     * @param canvas
     */
    private void drawTip(Canvas canvas) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Measures the tight bounds of the glyphs, where top is negative above the baseline; for
        // example top -9 and bottom 2 give a height of 11.
        textPaint.getTextBounds(tip, 0, tip.length(), textBounds);
        int textWidth = textBounds.right - textBounds.left;
        int textHeight = textBounds.bottom - textBounds.top;
        // 文字位于控件水平方向的起始位置
        float textStartX = (tipLeftMargin == -1) ? ((width - textWidth) / 2.0f) : tipLeftMargin;
        // 文字位于控件垂直方向的起始位置
        float textStartY = ((height + textHeight) / 2.0f) - textBounds.bottom;
        // y is the baseline that centers the glyph box: height 20, text height 11 and bottom 2
        // give 15.5 - 2 = 13.5, so the box spans 4.5 to 15.5.
        canvas.drawText(tip, textStartX, textStartY, textPaint);
    }


    /**
     * The names setGradientType compares against after uppercasing its input.
     */
    public enum GradientType {
        RED,
        BLUE,
        PURPLE
    }
}
