/*
 * Builds feed requests for the Fish backend. load casts the generic config to FeedAdConfig, so
 * another config type throws ClassCastException. createFeedRequest builds a FishFeedAdRequest,
 * which starts its load inside its constructor.
 */
package com.lanrera.android.ad.fish.feed;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.FeedAdLoader;

public class FishFeedAdLoader implements FeedAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        FeedAdConfig feedAdConfig = (FeedAdConfig) adConfig;
        return createFeedRequest(feedAdConfig);
    }

    public AdRequest createFeedRequest(FeedAdConfig adConfig) {
        return new FishFeedAdRequest(adConfig);
    }
}
