/*
 * Draws a rounded button centered near the bottom of a canvas, containing a left icon, a text and
 * a right arrow icon. It also hit-tests points against the rectangle drawn last. drawEntrance
 * reloads either icon when the theme's resource id for it changes. containsPoint depends on
 * buttonRect, which stays an empty rect until the first draw and so contains no point before then.
 * getHeight reports the vertical space the button reserves.
 */
package com.lanrera.zxbook.reader.paint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.utils.ResourceUtil;

public class RewardVideoEntrance {

    private Paint textPaint;
    private Paint bgPaint;
    private Paint borderPaint;
    private Rect buttonRect;
    private String text;
    private int iconPaddingStart;
    private int paddingVertical;
    private int iconPaddingEnd;
    private int cornerRadius;

    private int leftIconRes;
    private Drawable leftIcon;

    private int rightIconRes;
    private Drawable rightIcon;

    private Rect textBounds;

    public RewardVideoEntrance() {
        textPaint = new Paint();
        bgPaint = new Paint();
        borderPaint = new Paint();
        buttonRect = new Rect();
        textBounds = new Rect();
        text = ResourceUtil.getString2(R.string.zx_reward_video_entrance_text);

        textPaint.setTextSize(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16));
        textPaint.setAntiAlias(true);

        borderPaint.setColor(ResourceUtil.getColor2(R.color.zx_color_black_5));
        borderPaint.setStrokeWidth(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_1));
        borderPaint.setStyle(Paint.Style.STROKE);

        iconPaddingStart = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);
        iconPaddingEnd = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);
        paddingVertical = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);
        cornerRadius = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);

        leftIconRes = ReadingConfig.getInstance().getTheme().getPreVideoIconRes();
        rightIconRes = ReadingConfig.getInstance().getTheme().getPreVideoArrowRes();
        leftIcon = ResourceUtil.getDrawable(leftIconRes);
        rightIcon = ResourceUtil.getDrawable(rightIconRes);
    }

    public void setText(String text){
        this.text = text;
    }

    public void drawEntrance(Canvas canvas) {
        textPaint.setColor(ReadingConfig.getInstance().getTheme().getSpinnerColor());
        int iconRes = ReadingConfig.getInstance().getTheme().getPreVideoIconRes();
        if (iconRes != leftIconRes) {
            leftIconRes = iconRes;
            leftIcon = ResourceUtil.getDrawable(iconRes);
        }
        int preVideoArrowRes = ReadingConfig.getInstance().getTheme().getPreVideoArrowRes();
        if (preVideoArrowRes != rightIconRes) {
            rightIconRes = preVideoArrowRes;
            rightIcon = ResourceUtil.getDrawable(preVideoArrowRes);
        }

        int iconW = leftIcon.getIntrinsicWidth();
        int iconH = leftIcon.getIntrinsicHeight();
        int rightW = rightIcon.getIntrinsicWidth();
        int rightH = rightIcon.getIntrinsicHeight();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Sums start padding, icon, text width, end padding and arrow, plus paddingVertical, which
        // also serves as the gap before the text. For example 12 + 48 + 200 + 12 + 24 + 12 = 308.
        int width = iconPaddingStart + iconW + textBounds.width() + iconPaddingEnd + rightW + paddingVertical;
        // Height comes from the left icon alone, with paddingVertical above and below.
        int height = iconH + paddingVertical + paddingVertical;
        int offset = getBottomOffset();
        buttonRect.left = (canvas.getWidth() - width) / 2;
        // The button's bottom edge sits the bottom offset above the canvas bottom.
        buttonRect.top = canvas.getHeight() - (offset + height);
        buttonRect.right = buttonRect.left + width;
        buttonRect.bottom = buttonRect.top + height;
        canvas.save();
        bgPaint.setColor(ReadingConfig.getInstance().getTheme().getSelectedBackgroundColor());
        // Fill first, then the border stroke over the same rounded rect.
        canvas.drawRoundRect(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom, cornerRadius, cornerRadius, bgPaint);
        canvas.drawRoundRect(buttonRect.left, buttonRect.top, buttonRect.right, buttonRect.bottom, cornerRadius, cornerRadius, borderPaint);
        leftIcon.setBounds(buttonRect.left + iconPaddingStart, buttonRect.top + paddingVertical,
                buttonRect.left + iconPaddingStart + iconW, buttonRect.top + paddingVertical + iconH);
        leftIcon.draw(canvas);
        // Text starts after the start padding, the icon and a paddingVertical gap, and its glyph
        // bounds are centered vertically on the button.
        canvas.drawText(text,
                buttonRect.left + this.paddingVertical + iconW + iconPaddingStart,
                buttonRect.centerY() - textBounds.centerY(),
                textPaint);
        // Places the arrow iconPaddingEnd in from the right edge and centers it vertically in the
        // button.
        rightIcon.setBounds(buttonRect.right - iconPaddingEnd - rightW,
                buttonRect.top + (height - rightH) / 2,
                buttonRect.right - iconPaddingEnd,
                buttonRect.bottom - (height - rightH) / 2);
        rightIcon.draw(canvas);
        canvas.restore();
    }

    public boolean containsPoint(int x, int y) {
        return buttonRect.contains(x, y);
    }

    public int getHeight() {
        // Adds the bottom offset twice around the button height and subtracts the config's bottom
        // padding. Offset 45, padding 4, icon 48 and bottom padding 20 give 45 + 56 + 45 - 20 =
        // 126.
        return getBottomOffset() + paddingVertical + leftIcon.getIntrinsicHeight() + paddingVertical + getBottomOffset()
                - ReadingConfig.getInstance().getBottomPadding();
    }

    private int getBottomOffset() {
        // The offset is 48-dimen in landscape and 45-dimen in portrait.
        return ReadingConfig.getInstance().isReaderLandscape() ?
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_48) :
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_45);
    }
}
