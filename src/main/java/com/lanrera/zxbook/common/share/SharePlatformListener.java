/*
 * Receives the platform a user tapped in ShareDialog; it is called only while the device is
 * online.
 */
package com.lanrera.zxbook.common.share;

public interface SharePlatformListener {

    void onPlatformSelected(SharePlatform sharePlatform);
}
