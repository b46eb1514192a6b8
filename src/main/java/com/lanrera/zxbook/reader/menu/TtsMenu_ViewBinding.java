/*
 * Binds the views of a text-to-speech menu layout onto a TtsMenu instance and wires their clicks
 * through ButterKnife helpers. The constructor looks up each required view in source and casts it
 * into the matching field on target. For clickable views it also attaches a debouncing listener
 * that forwards to the single target.onViewClicked, which has to tell the views apart itself. Each
 * clickable view is kept in a private field here so that unbind can detach its listener later;
 * unbind may run only once, and afterwards the target's bound fields are null.
 */
package com.lanrera.zxbook.reader.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class TtsMenu_ViewBinding implements Unbinder {
  /**
   * The menu being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private TtsMenu target;

  /**
   * Each of these private view fields holds a view that received a click listener, so unbind can
   * remove the listener even after the matching field on target has been cleared.
   */
  private View viewTvFifteen;

  private View viewTvThirty;

  private View viewTvHour;

  private View viewTvNinety;

  private View viewTvTimerClose;

  private View viewTvTimerChapter;

  private View viewTvNormalFemale;

  private View viewTvNormalMale;

  private View viewTvEmotionChild;

  private View viewTvEmotionMale;

  private View viewIvTimerQuit;

  private View viewFlQuit;

  private View viewFlPauseResume;

  private View viewFlTimer;

  /**
   * If an id is missing from source, the ButterKnife lookup throws and the quoted description
   * names the field or method in the error; a view of the wrong type fails the cast in the same
   * way.
   */
  public TtsMenu_ViewBinding(TtsMenu target, View source) {
    this.target = target;

    View view;
    // The view is looked up once and then used three ways: cast into the target field, remembered
    // for unbind, and given a click listener.
    view = Utils.findRequiredView(source, R.id.tv_fifteen, "field 'tvFifteen' and method 'onViewClicked'");
    target.tvFifteen = Utils.castView(view, R.id.tv_fifteen, "field 'tvFifteen'", TextView.class);
    viewTvFifteen = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive before the first one has
    // been processed on the main thread, then passes the clicked view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_thirty, "field 'tvThirty' and method 'onViewClicked'");
    target.tvThirty = Utils.castView(view, R.id.tv_thirty, "field 'tvThirty'", TextView.class);
    viewTvThirty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hour, "field 'tvHour' and method 'onViewClicked'");
    target.tvHour = Utils.castView(view, R.id.tv_hour, "field 'tvHour'", TextView.class);
    viewTvHour = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ninety, "field 'tvNinety' and method 'onViewClicked'");
    target.tvNinety = Utils.castView(view, R.id.tv_ninety, "field 'tvNinety'", TextView.class);
    viewTvNinety = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvTimer is bound only as a field and gets no listener; findRequiredViewAsType does the
    // lookup and the cast in one step.
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_timer_close, "field 'tvTimerClose' and method 'onViewClicked'");
    target.tvTimerClose = Utils.castView(view, R.id.tv_timer_close, "field 'tvTimerClose'", TextView.class);
    viewTvTimerClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_timer_chapter, "field 'tvTimerChapter' and method 'onViewClicked'");
    target.tvTimerChapter = Utils.castView(view, R.id.tv_timer_chapter, "field 'tvTimerChapter'", TextView.class);
    viewTvTimerChapter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These labels, icons and layouts are display-only, so they get fields but no listeners.
    target.tvQuit = Utils.findRequiredViewAsType(source, R.id.tv_quit, "field 'tvQuit'", TextView.class);
    target.tvPauseResume = Utils.findRequiredViewAsType(source, R.id.tv_pause_resume, "field 'tvPauseResume'", TextView.class);
    target.ivPauseResume = Utils.findRequiredViewAsType(source, R.id.iv_pause_resume, "field 'ivPauseResume'", ImageView.class);
    target.llTimer = Utils.findRequiredViewAsType(source, R.id.ll_timer, "field 'llTimer'", LinearLayout.class);
    target.llSpeed = Utils.findRequiredViewAsType(source, R.id.ll_speed, "field 'llSpeed'", LinearLayout.class);
    target.llTone = Utils.findRequiredViewAsType(source, R.id.ll_tone, "field 'llTone'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // The voice options are bound the same way as the timer options above and share the same click
    // handler.
    view = Utils.findRequiredView(source, R.id.tv_normal_female, "field 'tvNormalFemale' and method 'onViewClicked'");
    target.tvNormalFemale = Utils.castView(view, R.id.tv_normal_female, "field 'tvNormalFemale'", TextView.class);
    viewTvNormalFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_normal_male, "field 'tvNormalMale' and method 'onViewClicked'");
    target.tvNormalMale = Utils.castView(view, R.id.tv_normal_male, "field 'tvNormalMale'", TextView.class);
    viewTvNormalMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_emotion_child, "field 'tvEmotionChild' and method 'onViewClicked'");
    target.tvEmotionChild = Utils.castView(view, R.id.tv_emotion_child, "field 'tvEmotionChild'", TextView.class);
    viewTvEmotionChild = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_emotion_male, "field 'tvEmotionMale' and method 'onViewClicked'");
    target.tvEmotionMale = Utils.castView(view, R.id.tv_emotion_male, "field 'tvEmotionMale'", TextView.class);
    viewTvEmotionMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivTimer = Utils.findRequiredViewAsType(source, R.id.iv_timer, "field 'ivTimer'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_timer_quit, "field 'ivTimerQuit' and method 'onViewClicked'");
    target.ivTimerQuit = Utils.castView(view, R.id.iv_timer_quit, "field 'ivTimerQuit'", ImageView.class);
    viewIvTimerQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTimerTitle = Utils.findRequiredViewAsType(source, R.id.tv_timer_title, "field 'tvTimerTitle'", TextView.class);
    target.ivQuit = Utils.findRequiredViewAsType(source, R.id.iv_quit, "field 'ivQuit'", ImageView.class);
    // sbSpeed is bound only as a SeekBar; no listener of any kind is attached to it here.
    target.sbSpeed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sbSpeed'", SeekBar.class);
    target.tvSlow = Utils.findRequiredViewAsType(source, R.id.tv_slow, "field 'tvSlow'", TextView.class);
    target.tvQuick = Utils.findRequiredViewAsType(source, R.id.tv_quick, "field 'tvQuick'", TextView.class);
    // The three frame containers are only click targets: no field on TtsMenu receives them, so
    // their description names just the method, and the private view field is the only reference
    // kept.
    view = Utils.findRequiredView(source, R.id.fl_quit, "method 'onViewClicked'");
    viewFlQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_pause_resume, "method 'onViewClicked'");
    viewFlPauseResume = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_timer, "method 'onViewClicked'");
    viewFlTimer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Undoes the constructor: first the target's view fields, then each click listener, because the
   * anonymous listeners hold the target and would otherwise keep it reachable from the views.
   */
  @Override
  public void unbind() {
    TtsMenu target = this.target;
    // A second call finds target already null and fails here, instead of reaching the private view
    // fields, which are null by then and would throw NullPointerException.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The field is cleared first; the following lines write through the local copy.
    this.target = null;

    target.tvFifteen = null;
    target.tvThirty = null;
    target.tvHour = null;
    target.tvNinety = null;
    target.tvTimer = null;
    target.tvTimerClose = null;
    target.tvTimerChapter = null;
    target.tvQuit = null;
    target.tvPauseResume = null;
    target.ivPauseResume = null;
    target.llTimer = null;
    target.llSpeed = null;
    target.llTone = null;
    target.llBottom = null;
    target.tvNormalFemale = null;
    target.tvNormalMale = null;
    target.tvEmotionChild = null;
    target.tvEmotionMale = null;
    target.ivTimer = null;
    target.ivTimerQuit = null;
    target.tvTimerTitle = null;
    target.ivQuit = null;
    target.sbSpeed = null;
    target.tvSlow = null;
    target.tvQuick = null;

    // Each listener is removed before its reference is dropped; only the private view field can be
    // used here, because the target's field was just set to null.
    viewTvFifteen.setOnClickListener(null);
    viewTvFifteen = null;
    viewTvThirty.setOnClickListener(null);
    viewTvThirty = null;
    viewTvHour.setOnClickListener(null);
    viewTvHour = null;
    viewTvNinety.setOnClickListener(null);
    viewTvNinety = null;
    viewTvTimerClose.setOnClickListener(null);
    viewTvTimerClose = null;
    viewTvTimerChapter.setOnClickListener(null);
    viewTvTimerChapter = null;
    viewTvNormalFemale.setOnClickListener(null);
    viewTvNormalFemale = null;
    viewTvNormalMale.setOnClickListener(null);
    viewTvNormalMale = null;
    viewTvEmotionChild.setOnClickListener(null);
    viewTvEmotionChild = null;
    viewTvEmotionMale.setOnClickListener(null);
    viewTvEmotionMale = null;
    viewIvTimerQuit.setOnClickListener(null);
    viewIvTimerQuit = null;
    viewFlQuit.setOnClickListener(null);
    viewFlQuit = null;
    viewFlPauseResume.setOnClickListener(null);
    viewFlPauseResume = null;
    viewFlTimer.setOnClickListener(null);
    viewFlTimer = null;
  }
}
