/*
 * LinearLayout whose XML constructor forces vertical orientation after the super call, overriding
 * any orientation attribute.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VerticalLinearLayout extends LinearLayout {

    public VerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }
}
