/*
 * Wraps child labels into rows. onMeasure and onLayout run the same left-to-right walk: each
 * child's measured width plus spacing is added to x, and a new row starts when the next child
 * would pass the inner width. The two walks must stay identical, or the measured height would not
 * match where the children are placed. maxLine is read by both passes and stops the walk once a
 * row past it begins.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lays its labels out left to right, wrapping to a new line when a label does not fit, and shows at
 * most maxLine lines (labels past them are not shown).
 */
public class LabelLayout extends ViewGroup {

    /**
     * Rows are counted from 1; MAX_VALUE lets every row show.
     */
    private int maxLine = Integer.MAX_VALUE;
    private final int spacing;

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // dp(8) at density 2.75 is 22 plus 0.5, truncated to 22 px.
        spacing = dp(8);
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
        // Both the row count and the height depend on this value, so measure and layout have to
        // run again.
        requestLayout();
    }

    /**
     * Builds a styled label but does not add it; pass the result to addLabel.
     */
    public TextView createLabel(String text, int textColor) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(textColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setSingleLine();
        label.setPadding(dp(12), dp(5), dp(12), dp(5));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x0F000000);
        background.setCornerRadius(dp(14));
        label.setBackground(background);
        return label;
    }

    public void addLabel(TextView label) {
        // Labels ask for their natural size; onMeasure caps their width at one row.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel, because the cast truncates after 0.5 is added. For example,
        // 5 dp at density 2.75 is 13.75, plus 0.5 is 14.25, giving 14.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the size in the spec, so the view takes all the width it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int line = 1;
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST on the inner width keeps a single label from growing wider than a row.
            measureChild(child, MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST), heightMeasureSpec);
            // The x > 0 test keeps the first label of a row from wrapping, so no empty row can
            // appear. Example with spacing 8 and inner width 300: labels 120 wide leave x at 128,
            // then 256. A third label needs 256 + 120 = 376 > 300, so it starts row two. x already
            // holds the gap after the previous label.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                line++;
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            // Children from here on are neither measured nor counted in the height.
            if (line > maxLine) {
                break;
            }
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Padding is added once after the walk; lineHeight is the height of the last row kept.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the height within the spec's exact size or upper limit.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int line = 1;
        int x = 0;
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Same wrap rule as onMeasure, so rows land where the measurement counted them.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                line++;
                y += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            if (line > maxLine) {
                // Zero bounds make a hidden child draw nothing. line never decreases, so every
                // later child also ends up here.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
