/*
 * The constructor looks up every view of the menu by id, casts it to its field's type and stores
 * it on the target. It attaches click listeners to eight of these views, all calling
 * target.onViewClicked, which must tell them apart by the view passed in. The eight clickable
 * views are also kept in this object's own fields so that unbind can detach their listeners.
 * unbind may be called at most once; it clears every target field and every listener.
 */
package com.lanrera.zxbook.reader.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

/**
 * Binds the views of a SettingMenu layout to its fields and routes every clickable control to the
 * single target.onViewClicked(View). ll_system_font_setting and rv_font_list are the ids the menu
 * binds by number (pinned in values/public.xml).
 */
public class SettingMenu_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees the null and throws.
   */
  private SettingMenu target;
  /**
   * These are kept only to remove their click listeners in unbind; the target's fields are cleared
   * separately.
   */
  private View viewLlBrightnessFollowSystem;
  private View viewLlFontSystem;
  private View viewFlLineSpaceIncrease;
  private View viewFlLineSpaceDecrease;
  private View viewTvMoreSetting;
  private View viewIvFontSettingQuit;
  private View viewIvFontSizeIncrease;
  private View viewIvFontSizeDecrease;

  /**
   * Each lookup throws at once when its id is missing from source, naming the field in the
   * message. A layout without one of these views therefore fails here rather than later in the
   * menu.
   */
  public SettingMenu_ViewBinding(SettingMenu target, View source) {
    this.target = target;

    View view;
    target.mIvBrightnessSmall = Utils.findRequiredViewAsType(source, R.id.iv_brightness_small, "field 'mIvBrightnessSmall'", ImageView.class);
    target.mSbBrightness = Utils.findRequiredViewAsType(source, R.id.sb_brightness, "field 'mSbBrightness'", SeekBar.class);
    target.mIvBrightnessLarge = Utils.findRequiredViewAsType(source, R.id.iv_brightness_large, "field 'mIvBrightnessLarge'", ImageView.class);
    target.mTvBrightnessFollowSystem = Utils.findRequiredViewAsType(source, R.id.tv_brightness_follow_system, "field 'mTvBrightnessFollowSystem'", TextView.class);
    // Looked up once as a plain View for the listener and the private field, then cast for the
    // target field.
    view = Utils.findRequiredView(source, R.id.ll_brightness_follow_system, "field 'mLlBrightnessFollowSystem' and method 'onViewClicked'");
    target.mLlBrightnessFollowSystem = Utils.castView(view, R.id.ll_brightness_follow_system, "field 'mLlBrightnessFollowSystem'", LinearLayout.class);
    viewLlBrightnessFollowSystem = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread has run
    // again, so a double tap gives one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLlBrightness = Utils.findRequiredViewAsType(source, R.id.ll_brightness, "field 'mLlBrightness'", LinearLayout.class);
    target.mRgTheme = Utils.findRequiredViewAsType(source, R.id.rg_theme, "field 'mRgTheme'", RadioGroup.class);
    // Each later clickable view repeats the same steps: lookup, cast into the target field, copy
    // into a private field, attach listener.
    view = Utils.findRequiredView(source, R.id.iv_font_size_decrease, "field 'mIvFontSizeDecrease' and method 'onViewClicked'");
    target.mIvFontSizeDecrease = Utils.castView(view, R.id.iv_font_size_decrease, "field 'mIvFontSizeDecrease'", ImageView.class);
    viewIvFontSizeDecrease = view;
    // The listener captures the constructor's target, not this.target. It keeps calling the menu
    // until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSbFont = Utils.findRequiredViewAsType(source, R.id.sb_font, "field 'mSbFont'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_font_size_increase, "field 'mIvFontSizeIncrease' and method 'onViewClicked'");
    target.mIvFontSizeIncrease = Utils.castView(view, R.id.iv_font_size_increase, "field 'mIvFontSizeIncrease'", ImageView.class);
    viewIvFontSizeIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvLineSpacing = Utils.findRequiredViewAsType(source, R.id.tv_line_spacing, "field 'mTvLineSpacing'", TextView.class);
    // These line-spacing icons get no listener. Line-spacing clicks come through the FrameLayouts
    // bound below.
    target.mIvLineSpacingDecrease = Utils.findRequiredViewAsType(source, R.id.iv_line_spacing_decrease, "field 'mIvLineSpacingDecrease'", ImageView.class);
    target.mLlLineSpace = Utils.findRequiredViewAsType(source, R.id.ll_line_space, "field 'mLlLineSpace'", LinearLayout.class);
    target.mIvFontMore = Utils.findRequiredViewAsType(source, R.id.iv_font_more, "field 'mIvFontMore'", ImageView.class);
    target.mLlFont = Utils.findRequiredViewAsType(source, R.id.ll_font, "field 'mLlFont'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more_setting, "field 'mTvMoreSetting' and method 'onViewClicked'");
    target.mTvMoreSetting = Utils.castView(view, R.id.tv_more_setting, "field 'mTvMoreSetting'", TextView.class);
    viewTvMoreSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLlMoreSetting = Utils.findRequiredViewAsType(source, R.id.ll_more_setting, "field 'mLlMoreSetting'", LinearLayout.class);
    // Typed as View, so any view class under this id passes the cast.
    target.mHScrollView = Utils.findRequiredViewAsType(source, R.id.h_scroll_view, "field 'mHScrollView'", View.class);
    // Line spacing up. The target tells it from the other controls by the id
    // fl_line_space_increase.
    view = Utils.findRequiredView(source, R.id.fl_line_space_increase, "field 'mFlLineSpaceIncr' and method 'onViewClicked'");
    target.mFlLineSpaceIncr = Utils.castView(view, R.id.fl_line_space_increase, "field 'mFlLineSpaceIncr'", FrameLayout.class);
    viewFlLineSpaceIncrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mIvLineSpacingIncrease = Utils.findRequiredViewAsType(source, R.id.iv_line_spacing_increase, "field 'mIvLineSpacingIncrease'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_line_space_decrease, "field 'mFlLineSpaceDecr' and method 'onViewClicked'");
    target.mFlLineSpaceDecr = Utils.castView(view, R.id.fl_line_space_decrease, "field 'mFlLineSpaceDecr'", FrameLayout.class);
    viewFlLineSpaceDecrease = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvLineSpaceDesc = Utils.findRequiredViewAsType(source, R.id.tv_line_space_desc, "field 'mTvLineSpaceDesc'", TextView.class);
    target.mllSystemFontSetting = Utils.findRequiredViewAsType(source, R.id.ll_system_font_setting, "field 'mllSystemFontSetting'", LinearLayout.class);
    // The system font row is clickable; the ll_system_font_setting layout bound just above is not.
    view = Utils.findRequiredView(source, R.id.ll_font_system, "field 'mLlFontSystem' and method 'onViewClicked'");
    target.mLlFontSystem = Utils.castView(view, R.id.ll_font_system, "field 'mLlFontSystem'", LinearLayout.class);
    viewLlFontSystem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The quit icon is the last clickable view; the remaining bindings are plain fields.
    view = Utils.findRequiredView(source, R.id.iv_font_setting_quit, "field 'mIvFontSettingQuit' and method 'onViewClicked'");
    target.mIvFontSettingQuit = Utils.castView(view, R.id.iv_font_setting_quit, "field 'mIvFontSettingQuit'", ImageView.class);
    viewIvFontSettingQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvFontSystem = Utils.findRequiredViewAsType(source, R.id.tv_font_system, "field 'mTvFontSystem'", TextView.class);
    // Typed RecyclerView, so a view of another class under rv_font_list makes the cast fail with
    // the field named.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_font_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvLicense = Utils.findRequiredViewAsType(source, R.id.tv_license, "field 'mTvLicense'", TextView.class);
    target.mivFontSeekBarBg = Utils.findRequiredViewAsType(source, R.id.iv_font_seekbar_bg, "field 'mivFontSeekBarBg'", ImageView.class);
    target.mIvBrightnessFollowSystem = Utils.findRequiredViewAsType(source, R.id.iv_brightness_follow_system, "field 'mIvBrightnessFollowSystem'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingMenu target = this.target;
    // This guards against a second call, which would otherwise reach the already-null view fields
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work, so the binding counts as cleared even if a later step throws.
    this.target = null;

    // Target fields are cleared first so the menu drops its view references; the listeners come
    // off afterwards.
    target.mIvBrightnessSmall = null;
    target.mSbBrightness = null;
    target.mIvBrightnessLarge = null;
    target.mTvBrightnessFollowSystem = null;
    target.mLlBrightnessFollowSystem = null;
    target.mLlBrightness = null;
    target.mRgTheme = null;
    target.mIvFontSizeDecrease = null;
    target.mSbFont = null;
    target.mIvFontSizeIncrease = null;
    target.mTvLineSpacing = null;
    target.mIvLineSpacingDecrease = null;
    target.mLlLineSpace = null;
    target.mIvFontMore = null;
    target.mLlFont = null;
    target.mTvMoreSetting = null;
    target.mLlMoreSetting = null;
    target.mHScrollView = null;
    target.mFlLineSpaceIncr = null;
    target.mIvLineSpacingIncrease = null;
    target.mFlLineSpaceDecr = null;
    target.mTvLineSpaceDesc = null;
    target.mllSystemFontSetting = null;
    target.mLlFontSystem = null;
    target.mIvFontSettingQuit = null;
    target.mTvFontSystem = null;
    target.mRecyclerView = null;
    target.mTvLicense = null;
    target.mivFontSeekBarBg = null;
    target.mIvBrightnessFollowSystem = null;

    // Removing each listener detaches the anonymous listener, which holds the target, from the
    // view.
    viewLlBrightnessFollowSystem.setOnClickListener(null);
    viewLlBrightnessFollowSystem = null;
    viewLlFontSystem.setOnClickListener(null);
    viewLlFontSystem = null;
    viewFlLineSpaceIncrease.setOnClickListener(null);
    viewFlLineSpaceIncrease = null;
    viewFlLineSpaceDecrease.setOnClickListener(null);
    viewFlLineSpaceDecrease = null;
    viewTvMoreSetting.setOnClickListener(null);
    viewTvMoreSetting = null;
    viewIvFontSettingQuit.setOnClickListener(null);
    viewIvFontSettingQuit = null;
    viewIvFontSizeIncrease.setOnClickListener(null);
    viewIvFontSizeIncrease = null;
    viewIvFontSizeDecrease.setOnClickListener(null);
    viewIvFontSizeDecrease = null;
  }
}
