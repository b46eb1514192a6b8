/*
 * Draws a pill-shaped toggle over the standard CheckBox. It paints a background and a border whose
 * corner radius is half the view height, plus a dot that sits small at the left when unchecked and
 * larger at the right when checked. Paints are created once in the constructor, and each draw
 * recolors them from the color fields. The setters only change the field, so a new color shows at
 * the next redraw.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class SettingCheckBox extends CheckBox {

    private int defaultRadius;
    private int borderWidth; // 描边宽度
    private int viewWidth; //控件宽
    private int viewHeight; //控件高
    private Paint bgPaint; //圆角背景的画笔
    private Paint tickPaint; //小圆点的画笔
    private Paint borderPaint; //描边的画笔
    private int bgColor = ResourceUtil.getColor2(R.color.zx_colorTransparent); //背景色
    private int tickOffColor = ResourceUtil.getColor2(R.color.zx_color_black_20); //未选中时小圆点的颜色
    private int tickOnColor = ResourceUtil.getColor2(R.color.zx_theme_color); //选中时小圆点的颜色
    private int borderColor = ResourceUtil.getColor2(R.color.zx_color_black_20); //描边的颜色
    private Context context;

    public SettingCheckBox(Context context) {
        this(context, null);
    }

    public SettingCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        defaultRadius = dpToPx(context, 12);
        borderWidth = dpToPx(context, 2);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        setClickable(true);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setTickOnColor(int tickOnColor) {
        this.tickOnColor = tickOnColor;
    }

    public void setTickOffColor(int tickOffColor) {
        this.tickOffColor = tickOffColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read at each draw, so the helpers below always work from the current bounds.
        viewWidth = getWidth();
        viewHeight = getHeight();
        drawBackground(canvas);
        drawBorder(canvas);
        drawTick(canvas);
    }

    private void drawBackground(Canvas canvas) {
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.top = 0;
        rectF.bottom = viewHeight;
        rectF.right = viewWidth;
        bgPaint.setColor(bgColor);
        // The radius is viewHeight / 2 in integer division; e.g. a 31px-high view gets radius 15,
        // which rounds the short ends fully.
        canvas.drawRoundRect(rectF, viewHeight / 2, viewHeight / 2, bgPaint);
    }

    private void drawBorder(Canvas canvas) {
        RectF rectF = new RectF();
        // A stroke is centered on its rectangle, so insetting by half the width keeps the whole
        // border inside the view; with a 4px border the rect runs from 2 to size minus 2.
        rectF.left = borderWidth / 2;
        rectF.top = borderWidth / 2;
        rectF.bottom = viewHeight - borderWidth / 2;
        rectF.right = viewWidth - borderWidth / 2;
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rectF, viewHeight / 2, viewHeight / 2, borderPaint);
    }

    private void drawTick(Canvas canvas) {
        if (isChecked()) {
            tickPaint.setColor(tickOnColor);
            RectF rectF = new RectF();
            // The checked dot is 14dp wide and ends 6dp from the right edge, and its top and
            // bottom are placed symmetrically to centre it vertically. At density 2 on a view
            // 100px wide and 60px high: left 60, right 88, top 16, bottom 44.
            rectF.left = viewWidth - dpToPx(context, 20);
            rectF.top = (viewHeight - dpToPx(context, 14)) / 2;
            rectF.bottom = viewHeight - (viewHeight - dpToPx(context, 14)) / 2;
            rectF.right = viewWidth - dpToPx(context, 6);
            // Sweeping 360 degrees with the center fills the whole oval, which is a circle when
            // the rect is square; an odd leftover height in the integer halving makes it one pixel
            // taller than wide.
            canvas.drawArc(rectF, 0, 360, true, tickPaint);
        } else {
            tickPaint.setColor(tickOffColor);
            RectF rectF = new RectF();
            // The unchecked dot is 6dp across, running from 9dp to 15dp from the left edge, and is
            // centered vertically the same way.
            rectF.left = dpToPx(context, 9);
            rectF.top = (viewHeight - dpToPx(context, 6)) / 2;
            rectF.bottom = viewHeight - (viewHeight - dpToPx(context, 6)) / 2;
            rectF.right = dpToPx(context, 15);
            canvas.drawArc(rectF, 0, 360, true, tickPaint);
        }
    }

    public int dpToPx(Context context, float dpValue) {
        // The cast truncates toward zero; e.g. 1dp at density 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

}
