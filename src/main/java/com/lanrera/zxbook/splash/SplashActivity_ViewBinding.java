/*
 * Binds SplashActivity's four view fields from an inflated layout and clears them again. The
 * constructor looks each id up in source through Butter Knife's required-view helper, which also
 * checks the view's type; unbind drops the target and nulls every field.
 */
package com.lanrera.zxbook.splash;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.WebPImageView;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
    target.mIvDefaultSplashView = Utils.findRequiredViewAsType(source, R.id.wiv_default_splash_view, "field 'mIvDefaultSplashView'", WebPImageView.class);
    target.mLlLogo = Utils.findRequiredViewAsType(source, R.id.ll_logo, "field 'mLlLogo'", LinearLayout.class);
    target.mFlLogoHw = Utils.findRequiredViewAsType(source, R.id.fl_logo_hw, "field 'mFlLogoHw'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws, because the first already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdContainer = null;
    target.mIvDefaultSplashView = null;
    target.mLlLogo = null;
    target.mFlLogoHw = null;
  }
}
