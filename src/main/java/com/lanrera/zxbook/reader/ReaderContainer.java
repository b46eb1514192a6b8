/*
 * Lets one listener observe every touch event reaching this container before it goes to the
 * children. The listener only watches: super.dispatchTouchEvent decides the return value, so the
 * listener cannot consume or block events.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 分发触屏事件前先转发给监听器
 */
public class ReaderContainer extends FrameLayout {
    private OnDispatchTouchEventListener touchListener;

    public ReaderContainer(Context context) {
        super(context);
    }

    public ReaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, events pass through unchanged.
        if (touchListener != null) {
            touchListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }
}
