/*
 * Abstract FrameLayout base for purchase views. Subclasses implement init(), and a
 * PurchaseActionListener attached through setPurchaseClickListener is kept for them. The four
 * constructors only pass their arguments to FrameLayout.
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsPurchaseView extends FrameLayout {

    /**
     * Package-private so subclasses in this package can read it; it stays null until a listener is
     * set.
     */
    PurchaseActionListener purchaseClickListener;

    public AbsPurchaseView(Context context) {
        super(context);
    }

    public AbsPurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsPurchaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void init();

    public void setPurchaseClickListener(PurchaseActionListener listener) {
        this.purchaseClickListener = listener;
    }
}
