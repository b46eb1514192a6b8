/*
 * Declares a banner ad: setters for listener, container, size and slot id, then load, refresh and
 * close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

public interface BannerAd {
    void setOnAdEventListener(OnAdEventListener eventListener);

    void setContainerView(ViewGroup containerView);

    void setSlotViewSize(int width, int height);

    void setSlotId(String slotId);

    void load();

    void refresh();

    void close();
}
