/*
 * Wires AutoBuyFragment's two view fields to views found by ID in the inflated layout, and clears
 * them again on unbind. A missing view, or one of the wrong type, fails at bind time, and a second
 * unbind throws IllegalStateException because target is already null.
 */
package com.lanrera.zxbook.user.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

public class AutoBuyFragment_ViewBinding implements Unbinder {
  private AutoBuyFragment target;

  public AutoBuyFragment_ViewBinding(AutoBuyFragment target, View source) {
    this.target = target;

    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
    target.mStateLayoutContent = Utils.findRequiredViewAsType(source, R.id.state_layout_content, "field 'mStateLayoutContent'", StateLayout.class);
  }

  @Override
  public void unbind() {
    AutoBuyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.mStateLayoutContent = null;
  }
}
