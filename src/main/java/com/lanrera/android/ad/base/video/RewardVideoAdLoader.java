/*
 * Loader contract for reward video ads, typed to their config.
 */
package com.lanrera.android.ad.base.video;

import com.lanrera.android.ad.base.IAdLoader;

public interface RewardVideoAdLoader extends IAdLoader<RewardVideoAdConfig> {
}
