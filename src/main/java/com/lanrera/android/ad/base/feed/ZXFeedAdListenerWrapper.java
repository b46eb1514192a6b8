/*
 * Logs each feed callback under the ZxAdLogger tag, then forwards it to the listener held by the
 * base wrapper, which is built from an ad config.
 */
package com.lanrera.android.ad.base.feed;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.List;

public class ZXFeedAdListenerWrapper extends AdListenerWrapper<ZXFeedAdListener> implements ZXFeedAdListener {

    public ZXFeedAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewCreated(List<View> listView, AdRequest adRequest) {
        // A null view list is logged as size 0 and is still passed on as null.
        Logger.d("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (listView == null ? 0 : listView.size()));
        mListener.onAdViewCreated(listView, adRequest);
    }

    @Override
    public void onAdFreeClicked() {
        Logger.d("ZxAdLogger", "ZXFeedAdListenerWrapper --- onAdFreeClicked() called");
        mListener.onAdFreeClicked();
    }
}
