/*
 * Public splash-ad entry point that hands every call to a MobiSplashProxy built from the same
 * context; loads start without forcing the local path.
 */
package com.raldeto.component;

import android.content.Context;

import com.raldeto.export.MobiSplashListener;

import java.util.Map;

public class MobiSplash {
    private MobiSplashProxy proxy;

    public MobiSplash(Context context) {
        proxy = new MobiSplashProxy(context);
    }

    public void setUserDataKeyWords(Map<String, String> map) {
        proxy.setUserDataKeyWords(map);
    }

    public void loadSplash(String unitId, MobiSplashListener listener, int timeout) {
        proxy.loadSplashProxy(unitId, listener, timeout, false);
    }
}
