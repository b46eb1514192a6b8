/*
 * Receives share data parsed from a web page's JSON string, which ShareManager delivers on the
 * main thread.
 */
package com.lanrera.zxbook.common.share;

public interface H5ShareListener {
    void onH5Share(ShareInfoH5 shareInfoH5);
}
