/*
 * Caps a text view at FOLDED_LINES with an end ellipsis. Each click flips between that cap and no
 * cap; folded holds the current state.
 */
package com.lanrera.zxbook.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 可折叠的文本：默认最多显示 3 行（末尾省略），点击展开或收起。
 */
public class FoldableTextView extends AppCompatTextView {
    private static final int FOLDED_LINES = 3;
    private boolean folded = true;

    public FoldableTextView(Context context) {
        this(context, null);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        // If a caller sets its own click listener, it replaces this toggle.
        setOnClickListener(v -> {
            folded = !folded;
            setMaxLines(folded ? FOLDED_LINES : Integer.MAX_VALUE);
        });
    }
}
