/*
 * Feed variant of the shared Fish native request: it passes the built ad views, with this request,
 * to the feed listener's onAdViewCreated.
 */
package com.lanrera.android.ad.fish.feed;

import android.view.View;

import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListenerWrapper;

import java.util.List;

public class FishFeedAdRequest extends FishNativeAdRequest<ZXFeedAdListenerWrapper, FeedAdConfig> {

    FishFeedAdRequest(FeedAdConfig adConfig) {
        super(adConfig);
    }

    @Override
    protected void onAdViewReady(List<View> adViews) {
        listener.onAdViewCreated(adViews, this);
    }
}
