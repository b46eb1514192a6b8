/*
 * Declares an interstitial ad: listener, size and slot setters, then load, show and close.
 */
package com.obmevel.android.api;

public interface InterstitialAd {
    void setOnAdEventListener(OnAdEventListener eventListener);

    void setSlotViewSize(int width, int height);

    void setSlotId(String slotId);

    void load();

    void show();

    void close();
}
