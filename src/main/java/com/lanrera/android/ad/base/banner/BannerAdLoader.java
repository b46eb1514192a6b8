/*
 * Loader type for banners, fixed to BannerAdConfig.
 */
package com.lanrera.android.ad.base.banner;

import com.lanrera.android.ad.base.IAdLoader;

public interface BannerAdLoader extends IAdLoader<BannerAdConfig> {

}
