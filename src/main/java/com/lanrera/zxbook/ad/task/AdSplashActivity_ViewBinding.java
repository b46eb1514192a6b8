/*
 * ButterKnife binding that looks up the required ad_container view as a FrameLayout and assigns it
 * to the activity's mAdContainer. unbind clears that field and drops the target, so a second
 * unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AdSplashActivity_ViewBinding implements Unbinder {
    private AdSplashActivity target;

    public AdSplashActivity_ViewBinding(AdSplashActivity target, View source) {
        this.target = target;

        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        AdSplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAdContainer = null;
    }
}
