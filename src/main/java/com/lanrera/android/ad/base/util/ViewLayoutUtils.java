/*
 * Sets a view's size or margins from code, doing nothing for a null view.
 */
package com.lanrera.android.ad.base.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 代码中调整 View 的尺寸与边距；view 为 null 时不做处理
 */
public class ViewLayoutUtils {

    public static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params yet gets new plain ones with the given size.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void setTopEndMargin(View view, int top, int end) {
        // Views whose params carry no margins are left unchanged.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        // End is the right side in left-to-right layouts and the left side in right-to-left ones.
        params.setMarginEnd(end);
        view.setLayoutParams(params);
    }
}
