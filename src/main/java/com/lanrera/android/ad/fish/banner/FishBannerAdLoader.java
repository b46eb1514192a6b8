/*
 * Builds banner requests for the Fish backend. load casts the generic config to BannerAdConfig, so
 * any other config type throws ClassCastException. createRequest builds a FishBannerAdRequest,
 * which starts loading inside its own constructor.
 */
package com.lanrera.android.ad.fish.banner;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdConfig;
import com.lanrera.android.ad.base.banner.BannerAdLoader;

public class FishBannerAdLoader implements BannerAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        BannerAdConfig bannerAdConfig = (BannerAdConfig) adConfig;
        return createRequest(bannerAdConfig);
    }

    public AdRequest createRequest(BannerAdConfig adConfig) {
        return new FishBannerAdRequest(adConfig);
    }
}
