/*
 * Loader that casts the generic config to RewardVideoAdConfig and returns a new
 * RewardVideoAdRequest, which starts loading in its constructor; a config of another type throws
 * ClassCastException.
 */
package com.lanrera.android.ad.fish.c;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.RewardVideoAdLoader;

public class RewardVideoAdLoaderImpl implements RewardVideoAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        return createRequest((RewardVideoAdConfig) adConfig);
    }

    public AdRequest createRequest(RewardVideoAdConfig adConfig) {
        return new RewardVideoAdRequest(adConfig);
    }
}
