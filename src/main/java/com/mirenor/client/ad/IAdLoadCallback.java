/*
 * Callback that hands back an ad view once it is loaded and ready to show.
 */
package com.mirenor.client.ad;

import android.view.View;

@FunctionalInterface
public interface IAdLoadCallback {
    void loadDone(View adView);
}
