/*
 * Loader that casts the generic config to SplashAdConfig and returns a new SplashAdRequest built
 * from it; a config of another type throws ClassCastException.
 */
package com.lanrera.android.ad.fish.d;

import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdLoader;

public class SplashAdLoaderImpl implements SplashAdLoader {

    @Override
    public AdRequest load(IAdConfig adConfig) {
        return createRequest((SplashAdConfig) adConfig);
    }

    public AdRequest createRequest(SplashAdConfig adConfig) {
        return new SplashAdRequest(adConfig);
    }
}
