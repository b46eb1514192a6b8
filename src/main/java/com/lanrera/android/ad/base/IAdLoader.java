/*
 * Starts loading an ad for the given config and returns an AdRequest handle to control it.
 */
package com.lanrera.android.ad.base;

public interface IAdLoader<T extends IAdConfig> {
    AdRequest load(IAdConfig config);
}
