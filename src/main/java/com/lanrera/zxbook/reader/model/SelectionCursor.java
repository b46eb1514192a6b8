/*
 * A selection handle rectangle that remembers which side it sits on and reports touches inside a
 * padded hit area around itself.
 */
package com.lanrera.zxbook.reader.model;

import android.graphics.RectF;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

public class SelectionCursor extends RectF {
    private boolean isRight; // true - 右侧光标， false - 左侧光标
    private float touchPadding; // 触摸的有效范围

    public SelectionCursor(boolean isRight) {
        this.isRight = isRight;
        touchPadding = ResourceUtil.getDimension2(R.dimen.zx_distance_16);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
    }

    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
    }

    @Override
    public boolean contains(float x, float y) {
        // An empty rect never matches; otherwise the area grows by touchPadding on every side.
        // With left 100, right 110 and padding 16, x counts from 84 up to but not including 126.
        return left < right && top < bottom  // check for empty first
                && x >= left - touchPadding && x < right + touchPadding
                && y >= top - touchPadding && y < bottom + touchPadding;
    }

    public boolean isRight() {
        return isRight;
    }

    @Override
    public String toString() {
        return "SelectionCursor{" +
                "mRight=" + isRight +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                ", top=" + top +
                '}';
    }
}
