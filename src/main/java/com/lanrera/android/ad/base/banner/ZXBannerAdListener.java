/*
 * Banner callbacks: one hands the created ad views and their request to the host, the other
 * signals that the ad was closed.
 */
package com.lanrera.android.ad.base.banner;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

public interface ZXBannerAdListener extends AdListener {

    /**
     * 将广告的View添加到当前Activity界面
     */
    void onAdViewCreated(List<View> adViews, AdRequest request);

    /**
     * 关闭广告之后，更新接口.
     */
    void onDislikeConfirmClick();
}
