/*
 * Row data for a chapter ad: the ad view and whether it has shown.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseItem;

public class ChapterAdItem implements BaseItem {
    public View mAdView;
    public boolean isAdShow;
}
