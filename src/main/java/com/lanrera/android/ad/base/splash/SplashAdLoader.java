/*
 * Binds the generic ad loader contract to SplashAdConfig, so splash loaders receive that config
 * type.
 */
package com.lanrera.android.ad.base.splash;

import com.lanrera.android.ad.base.IAdLoader;

public interface SplashAdLoader extends IAdLoader<SplashAdConfig> {
}
