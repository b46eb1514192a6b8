/*
 * Binds the fragment's gradient background view from the lg_back_ground id and releases it on
 * unbind. findRequiredViewAsType throws if that id is missing or is not a LinearGradientView, and
 * a second unbind throws because target is nulled first.
 */
package com.lanrera.zxbook.book.homepage;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.LinearGradientView;

public class HomePageChildFragment_ViewBinding implements Unbinder {
  private HomePageChildFragment target;

  public HomePageChildFragment_ViewBinding(HomePageChildFragment target, View source) {
    this.target = target;

    target.mLinearGradientView = Utils.findRequiredViewAsType(source, R.id.lg_back_ground, "field 'mLinearGradientView'", LinearGradientView.class);
  }

  @Override
  public void unbind() {
    HomePageChildFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLinearGradientView = null;
  }
}
