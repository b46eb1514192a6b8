/*
 * Single-method callback whose onReady takes no arguments and carries no data.
 */
package com.lanrera.zxbook.user.feedback;

public interface OnReadyListener {
    void onReady();
}
