/*
 * Callback interface that every ad type in this package accepts.
 */
package com.obmevel.android.api;

/**
 * Events of one ad: a failure, or the ad closed (by the user or when it ends).
 */
public interface OnAdEventListener {
    void onError(Exception e);

    void onClosed();
}
