/*
 * Looks up the four views that ReaderCatalogActivity marks with @BindView and assigns them to its
 * fields, then clears them again on unbind.
 */
package com.lanrera.zxbook.book.catalog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.widget.ZXDrawerlayout;

public class ReaderCatalogActivity_ViewBinding implements Unbinder {
  private ReaderCatalogActivity target;

  public ReaderCatalogActivity_ViewBinding(ReaderCatalogActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view ID is absent from the layout or has a different
    // type, naming the field in the message.
    target.mSmartTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_tab_layout, "field 'mSmartTabLayout'", SmartTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mLlContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", ZXDrawerlayout.class);
  }

  @Override
  public void unbind() {
    ReaderCatalogActivity target = this.target;
    // A second unbind throws because the first one cleared target; nulling the fields drops the
    // activity's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartTabLayout = null;
    target.mViewPager = null;
    target.mLlContent = null;
    target.mDrawerLayout = null;
  }
}
