/*
 * Abstract full-size placeholder shown in place of the page; subclasses implement the loading,
 * no-network, failure and empty displays, and the constructors only pass through to FrameLayout.
 */
package com.lanrera.android.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 当webview不显示,或者不能新增extraView时,需要做缺省页
 */

public abstract class HybridExtraView extends FrameLayout implements IHybridState {
    public HybridExtraView(Context context) {
        super(context);
    }

    public HybridExtraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridExtraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
