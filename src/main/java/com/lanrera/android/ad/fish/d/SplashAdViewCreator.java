/*
 * Splash view creator with no real ad data: conversion ignores its input and returns an empty
 * ZxViewAdData, and no ad corner is requested.
 */
package com.lanrera.android.ad.fish.d;

import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.ad.base.ZxAdViewCreator;
import com.lanrera.android.ad.base.ZxViewAdData;

public class SplashAdViewCreator extends ZxAdViewCreator<Object> {

    public SplashAdViewCreator(IAdConfig config, Object adData) {
        super(config, adData);
    }

    @Override
    protected ZxViewAdData convert2ZXFeedAdData(Object adData) {
        return new ZxViewAdData();
    }

    @Override
    public boolean needAdCorner() {
        return false;
    }

}
