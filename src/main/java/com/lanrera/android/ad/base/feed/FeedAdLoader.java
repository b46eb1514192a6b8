/*
 * Narrows the generic ad loader to feed configs.
 */
package com.lanrera.android.ad.base.feed;

import com.lanrera.android.ad.base.IAdLoader;

public interface FeedAdLoader extends IAdLoader<FeedAdConfig> {
}
