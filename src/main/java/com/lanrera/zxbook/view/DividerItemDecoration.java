/*
 * Adds dividers between RecyclerView items. getItemOffsets reserves one divider's thickness after
 * each item that is neither a header nor a footer, and it records that item's layout position in a
 * shared field. onDraw then paints the divider into that reserved gap, picking the vertical or
 * horizontal pass from orientation and leaving out footer children when the last adapter item is
 * on screen. The default drawable comes from the theme's listDivider unless setDivider replaces
 * it.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.logger.Logger;

/**
 * RecyclerView 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute read in the constructor to supply the default divider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    // 0: 横向，1: 纵向
    private int orientation;

    private Drawable divider;
    private Drawable firstDivider;

    private final Rect bounds = new Rect();

    /**
     * Layout position of the latest view passed to getItemOffsets; the draw passes read it to
     * judge whether the list end is on screen.
     */
    private int position = 0;

    /**
     * Insets that shrink the drawn divider bounds; set through setInsets.
     */
    private int leftOffset;
    private int topOffset;
    private int rightOffset;
    private int bottomOffset;

    /**
     * Leading children skipped when drawing, and leading adapter positions that get no offset.
     */
    private int headerCount = 0;
    private int footerCount = 0;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null) {
            Logger.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this "
                    + "DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 or 1 is accepted; any other value throws, including when passed to the
        // constructor.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public void setDivider(Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager or a drawable there is nothing to draw, and getItemOffsets has
        // reserved no space either.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding set, dividers are clipped to the padded area and span only the padded
        // width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        final int dataSize = parent.getAdapter().getItemCount();
        final int lastItemIndex;
        // Example: 20 items, footerCount 1 and 8 children with position 19 give lastItemIndex 7,
        // so no divider is drawn under the footer child.
        if (position == dataSize - 1 || (position + childCount == dataSize)) {
            //如果显示的最后一个即是 Adapter 中的最后一个，则不为 footer 绘制分割线
            lastItemIndex = childCount - footerCount;
        } else {
            //如果当前显示的最后一个是 Item 中的布局，则正常显示，在 Item 下方绘制分割线
            lastItemIndex = childCount;
        }
        for (int i = headerCount; i < lastItemIndex; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation makes each divider follow its item while it animates.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            // The divider fills the bottom strip that getItemOffsets reserved, since the decorated
            // bounds include that offset.
            final int top = bottom - divider.getIntrinsicHeight();
            // When set, firstDivider is drawn across the full width, and the inset divider is
            // painted over it.
            if (firstDivider != null) {
                firstDivider.setBounds(left, top, right, bottom);
                firstDivider.draw(canvas);
            }
            divider.setBounds(left + leftOffset, top + topOffset, right - rightOffset, bottom - bottomOffset);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        final int dataSize = parent.getAdapter().getItemCount();
        final int lastItemIndex;
        // Unlike the vertical pass, only position == dataSize - 1 counts as reaching the end here.
        if (position == dataSize - 1) {
            //如果显示的最后一个即是 Adapter 中的最后一个，则不为 footer 绘制分割线
            lastItemIndex = childCount - footerCount;
        } else {
            //如果当前显示的最后一个是 Item 中的布局，则正常显示，在 Item 下方绘制分割线
            lastItemIndex = childCount;
        }
        for (int i = headerCount; i < lastItemIndex; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int right = bounds.right + Math.round(child.getTranslationX());
            // The divider fills the right strip reserved by getItemOffsets.
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left + leftOffset, top + topOffset, right - rightOffset, bottom - bottomOffset);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Stores the position for the draw passes as well as using it here.
        this.position = parent.getChildLayoutPosition(view);
        final int dataSize = parent.getAdapter().getItemCount();
        // Example: 10 items and footerCount 1 give the footer at position 9 a zero offset.
        if (divider == null || position < headerCount || position >= dataSize - footerCount) {
            // 无分割线或是 header、footer 时不留偏移
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == 1) {
            // In vertical mode space goes below the item; in horizontal mode it goes to its right.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    public void setInsets(int left, int top, int right, int bottom) {
        // Insets change only the drawn bounds, not the space getItemOffsets reserves.
        leftOffset = left;
        topOffset = top;
        rightOffset = right;
        bottomOffset = bottom;
    }

    public void setFooterCount(int count) {
        // Footer positions get no offset, and footer children are left out of drawing once the
        // list end is reached.
        footerCount = count;
    }
}
