/*
 * One icon in the share dialog grid, holding the platform reported on a tap and the drawable that
 * ShareViewHolder displays.
 */
package com.lanrera.zxbook.common.share;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ShareItem implements BaseItem {
    public SharePlatform sharePlatform;
    public int resId;

    public ShareItem(SharePlatform sharePlatform, int resId) {
        this.sharePlatform = sharePlatform;
        this.resId = resId;
    }
}
