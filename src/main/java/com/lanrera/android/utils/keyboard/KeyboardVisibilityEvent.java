/*
 * Detects soft keyboard visibility by comparing the root view's height with the window's visible
 * frame. A gap larger than a threshold derived from 100 dp counts as visible. Both the one-off
 * check and the listener measure from the first child of the activity's content frame.
 */
package com.lanrera.android.utils.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 判断键盘是否显示
 */
public class KeyboardVisibilityEvent {
    private static View getContentChildView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static boolean isKeyboardVisible(Activity activity) {
        final Rect r = new Rect();
        View rootView = getContentChildView(activity);
        int contentViewTop = Math.round(UIUtil.convertDpToPx(activity, 100));
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: a root of 2000 px and a visible frame of 1200 px give a gap of 800, which
        // exceeds the threshold, so the result is true.
        return rootView.getRootView().getHeight() - r.height() > contentViewTop;
    }

    public static void setEventListener(final Activity activity, final KeyboardVisibilityEventListener listener) {
        final View contentView = getContentChildView(activity);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private final int threshold = Math.round(UIUtil.convertDpToPx(activity, 100));
            // Starts false, so a first layout without a keyboard is not reported; only changes of
            // state reach the listener.
            private boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                final boolean isVisible = contentView.getRootView().getHeight() - visibleFrame.height() > threshold;
                if (isVisible == keyboardVisible) {
                    return;
                }
                keyboardVisible = isVisible;
                listener.onVisibilityChanged(isVisible);
            }
        });
    }
}
