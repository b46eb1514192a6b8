/*
 * Declares a splash ad shown inside a container, with a caller-supplied text view as its skip
 * control.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;
import android.widget.TextView;

public interface SplashAd {
    void setOnAdEventListener(OnAdEventListener eventListener);

    void setContainerView(ViewGroup containerView);

    void setSkipView(TextView skipView);

    void setSlotId(String slotId);

    void load();
}
