/*
 * Wires NotificationFragment's master Switch and RecyclerView fields to views found by ID, and
 * fails at bind time if either is missing or of the wrong type. unbind nulls both fields and
 * throws IllegalStateException when called a second time.
 */
package com.lanrera.zxbook.user.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    target.mBtnSwitch = Utils.findRequiredViewAsType(source, R.id.btn_switch, "field 'mBtnSwitch'", Switch.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NotificationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSwitch = null;
    target.mListview = null;
  }
}
