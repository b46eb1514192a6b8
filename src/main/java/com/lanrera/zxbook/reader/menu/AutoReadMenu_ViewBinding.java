/*
 * Connects an AutoReadMenu to its inflated layout. The constructor looks up six child views by id
 * and writes them into the menu's fields. It also routes clicks on the quit, cover and move views
 * to onViewClicked. unbind reverses all of it, and a second call throws.
 */
package com.lanrera.zxbook.reader.menu;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class AutoReadMenu_ViewBinding implements Unbinder {
  private AutoReadMenu target;

  /**
   * Click targets are kept here so unbind can still remove their listeners after the menu's fields
   * are nulled.
   */
  private View tvQuitView;

  private View tvCoverView;

  private View tvMoveView;

  public AutoReadMenu_ViewBinding(final AutoReadMenu target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, naming the quoted field and method
    // in the message. castView throws if the view found is not a TextView.
    view = Utils.findRequiredView(source, R.id.tv_quit, "field 'mTvQuit' and method 'onViewClicked'");
    target.mTvQuit = Utils.castView(view, R.id.tv_quit, "field 'mTvQuit'", TextView.class);
    tvQuitView = view;
    // DebouncingOnClickListener ignores clicks that come in rapid succession, so a quick double
    // tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mTvSlow = Utils.findRequiredViewAsType(source, R.id.tv_slow, "field 'mTvSlow'", TextView.class);
    target.mTvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'mTvQuick'", TextView.class);
    target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'mSbSpeed'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.tv_cover, "field 'mTvCover' and method 'onViewClicked'");
    target.mTvCover = Utils.castView(view, R.id.tv_cover, "field 'mTvCover'", TextView.class);
    tvCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_move, "field 'mTvMove' and method 'onViewClicked'");
    target.mTvMove = Utils.castView(view, R.id.tv_move, "field 'mTvMove'", TextView.class);
    tvMoveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AutoReadMenu target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a repeated unbind hits the exception above
    // instead of clearing again.
    this.target = null;

    target.mTvQuit = null;
    target.mTvSlow = null;
    target.mTvQuick = null;
    target.mSbSpeed = null;
    target.mTvCover = null;
    target.mTvMove = null;

    // Each listener is an anonymous class that captured target. Removing the listeners means these
    // views no longer reference the menu.
    tvQuitView.setOnClickListener(null);
    tvQuitView = null;
    tvCoverView.setOnClickListener(null);
    tvCoverView = null;
    tvMoveView.setOnClickListener(null);
    tvMoveView = null;
  }
}
