/*
 * Row for continuing to read; its flag keeps the exposure event to one per item instance.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChapterContinueReadItem implements BaseItem {
    public boolean mHasExposed;
}
