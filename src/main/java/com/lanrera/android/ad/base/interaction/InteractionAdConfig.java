/*
 * Interaction ad settings: the expected width and height of the ad, plus a fixed INTERACTION
 * format.
 */
package com.lanrera.android.ad.base.interaction;

import com.lanrera.android.ad.base.BaseAdConfig;
import com.lanrera.android.ad.base.config.AdFormat;

public class InteractionAdConfig extends BaseAdConfig {
    //期望的宽度
    private int mExpectWidth;
    //期望的高度
    private int mExpectHeight;

    public int getExpectWidth() {
        return mExpectWidth;
    }

    public void setExpectWidth(int expectWidth) {
        mExpectWidth = expectWidth;
    }

    public int getExpectHeight() {
        return mExpectHeight;
    }

    public void setExpectHeight(int expectHeight) {
        mExpectHeight = expectHeight;
    }

    /**
     * Final, so subclasses cannot report another format.
     */
    @Override
    public final AdFormat getType() {
        return AdFormat.INTERACTION;
    }
}
