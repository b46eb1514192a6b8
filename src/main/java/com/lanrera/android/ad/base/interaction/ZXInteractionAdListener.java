/*
 * Interaction callback beyond the base listener, delivering the created ad views with the request
 * that made them.
 */
package com.lanrera.android.ad.base.interaction;

import android.view.View;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdRequest;

import java.util.List;

public interface ZXInteractionAdListener extends AdListener {

    void onAdViewCreated(List<View> views, AdRequest request);

}
