/*
 * Connectivity source reporting mobile or Wi-Fi status and notifying registered listeners when
 * connectivity changes.
 */
package com.lanrera.android.downloader;

public interface Network {
    boolean isMobileConnected();

    boolean isWifiConnected();

    void addOnChangedListener(OnChangedListener listener);

    void removeOnChangedListener(OnChangedListener listener);

    public interface OnChangedListener {
        void onChanged();
    }
}
