/*
 * Title and body text for one chapter row; either one may be empty.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChapterContentItem implements BaseItem {
    public String mTitle;
    public String mContentText;

    public ChapterContentItem(String title, String contentText) {
        mTitle = title;
        mContentText = contentText;
    }
}
