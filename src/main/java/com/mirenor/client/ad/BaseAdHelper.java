/*
 * Declares the abstract contract for an ad-network helper: initAd sets it up, cacheVideoAd
 * preloads a reward video for showVideoAd, loadExpressAd fills a FrameLayout with a card ad, and
 * onDestroy releases callbacks.
 */
package com.mirenor.client.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.mirenor.client.bean.info.LocalAdInfo;

public abstract class BaseAdHelper {

    protected LocalAdInfo mLocalAdInfo;

    public abstract void showVideoAd(Activity context, IVideoShowCallback callback);

    public abstract void initAd(Context context, LocalAdInfo localAdInfo);

    public abstract void cacheVideoAd(Context context);

    public abstract void loadExpressAd(Activity context, FrameLayout frameLayout, IAdLoadCallback callback);

    public abstract void onDestroy();
}
