/*
 * Holds the server's download info for one book and derives from its free-end time whether free
 * access has lapsed and whether only the preview applies.
 */
package com.lanrera.zxbook.reader.epub;

import android.text.TextUtils;

import com.lanrera.zxbook.utils.ElapsedTimeUtil;

/**
 * Epub 格式书籍信息
 *
 */
public class EpubStandardDownloadContent {
    public String contentUrl;
    public String previewUrl;
    /**
     * 免费到期时间
     */
    long freeEndTime;
    long bookId;

    public boolean isExpired() {
        if (freeEndTime <= 0) {
            return false;
        } else {
            // freeEndTime is compared with ElapsedTimeUtil's clock; zero or negative never
            // expires.
            return freeEndTime <= ElapsedTimeUtil.getElapsedTime();
        }
    }

    public boolean isPreview() {
        boolean preview = false;
        if (TextUtils.isEmpty(contentUrl)) {
            preview = true;
        } else {
            //是否过期
            preview = isExpired();
        }
        return preview;
    }
}
