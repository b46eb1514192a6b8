/*
 * Mutable description of one share: the target platform, title, text and link, an image given as a
 * URL, an in-memory bitmap or a file path, and a caller-defined mark. Setters return this, so a
 * share can be built in one chained expression after the constructor. ShareManager reads these
 * fields to fill the share request. For the QQ and QZONE routes it also changes this same object,
 * replacing a URL or bitmap with the path of a saved file.
 */
package com.lanrera.zxbook.common.share;

import android.graphics.Bitmap;

public class ShareInfo {
    /**
     * 分享所携带的标记信息
     */
    private String mark;
    /**
     * Set by the constructor and replaceable; ShareManager picks both the installed-client check
     * and the share route from it.
     */
    private SharePlatform sharePlatform;
    private String title;
    private String text;
    private String titleUrl;
    /**
     * Kept in memory until the QQ and QZONE route writes it to a JPEG file; once that file exists,
     * this field is set to null.
     */
    private Bitmap bitmap;
    private String imgUrl;
    /**
     * A local file path; ShareManager fills it after saving an image, and callers can also set it
     * directly.
     */
    private String imgPath;

    public String getMark() {
        return mark;
    }

    /**
     * Like every setter here, it returns this so that calls can be chained.
     */
    public ShareInfo setMark(String mark) {
        this.mark = mark;
        return this;
    }

    public ShareInfo(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public SharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public ShareInfo setSharePlatform(SharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
        return this;
    }

    public ShareInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareInfo setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
        return this;
    }

    public ShareInfo setText(String text) {
        this.text = text;
        return this;
    }

    public ShareInfo setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public ShareInfo setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public ShareInfo setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    @Override
    public String toString() {
        return "ShareInfo{" +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                ", bitmap=" + bitmap +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgPath='" + imgPath + '\'' +
                ", sharePlatform=" + sharePlatform +
                '}';
    }
}
