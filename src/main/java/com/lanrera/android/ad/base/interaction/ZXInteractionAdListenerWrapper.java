/*
 * Logs the interaction view callback with the list size, counting a null list as 0, then forwards
 * it to the wrapped listener.
 */
package com.lanrera.android.ad.base.interaction;

import android.view.View;

import com.lanrera.android.ad.base.AdListenerWrapper;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.IAdConfig;
import com.lanrera.android.logger.Logger;

import java.util.List;

public class ZXInteractionAdListenerWrapper extends AdListenerWrapper<ZXInteractionAdListener> implements ZXInteractionAdListener {

    public ZXInteractionAdListenerWrapper(IAdConfig config) {
        super(config);
    }

    @Override
    public void onAdViewCreated(List<View> listView, AdRequest adRequest) {
        Logger.d("ZxAdLogger", "ZXInteractionAdListenerWrapper --- onAdViewCreated() called: viewList.size = " + (listView == null ? 0 : listView.size()));
        // Without a wrapped listener, the views are dropped after logging.
        if (mListener == null) {
            return;
        }
        mListener.onAdViewCreated(listView, adRequest);
    }
}
