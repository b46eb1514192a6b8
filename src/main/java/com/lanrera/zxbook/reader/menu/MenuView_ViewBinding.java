/*
 * Attaches a MenuView to its inflated layout in one pass. The constructor looks up each required
 * child by id and stores it in a MenuView field. Every clickable item gets a listener that
 * forwards to the single onViewClicked method, so which item was tapped is known only from the
 * view passed in. Some items are both a field and a click target; others are only a click target,
 * whose view is kept in a private field here. unbind undoes this by nulling the MenuView fields
 * and removing every listener set here, and may run only once per binding.
 */
package com.lanrera.zxbook.reader.menu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.view.OrientationLinearLayout;

public class MenuView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private MenuView target;

  /**
   * Each of these holds a view that received a click listener, including ones MenuView has no
   * field for, so unbind can still reach it to remove the listener.
   */
  private View flAddBookshelfView;

  private View llBookDetailView;

  private View llChapterFeedbackView;

  private View llHprofView;

  private View llBookShareView;

  private View llSettingView;

  private View llProgressView;

  private View llReaderView;

  private View llNightView;

  private View llCatalogView;

  private View llBookMarkView;

  private View ivGiftGuideCloseView;

  private View ivThemeGuideCloseView;

  /**
   * All lookups go through source. A missing id or a wrong view type throws at once, so the layout
   * must contain every id used here. The values are written straight into MenuView's fields, which
   * therefore have to be accessible from this package.
   */
  public MenuView_ViewBinding(final MenuView target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the lookup with a cast to the given class. The quoted text
    // names the field in the error message.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", ReaderTopBar.class);
    // These three are stored as plain View, so no cast or type check is applied to them.
    target.mLayoutTopBar = Utils.findRequiredView(source, R.id.ll_top_bar, "field 'mLayoutTopBar'");
    target.mFloatView = Utils.findRequiredView(source, R.id.float_menu, "field 'mFloatView'");
    target.mLlFloatMenu = Utils.findRequiredViewAsType(source, R.id.ll_float_menu, "field 'mLlFloatMenu'", LinearLayout.class);
    target.mIvFloatUp = Utils.findRequiredViewAsType(source, R.id.iv_float_up, "field 'mIvFloatUp'", ImageView.class);
    target.mTvBookmark = Utils.findRequiredViewAsType(source, R.id.tv_book_mark, "field 'mTvBookmark'", TextView.class);
    target.mTvBookDetail = Utils.findRequiredViewAsType(source, R.id.tv_book_detail, "field 'mTvBookDetail'", TextView.class);
    target.mTvChapterFeedback = Utils.findRequiredViewAsType(source, R.id.tv_chapter_feedback, "field 'mTvChapterFeedback'", TextView.class);
    target.mTvBookShare = Utils.findRequiredViewAsType(source, R.id.tv_book_share, "field 'mTvBookShare'", TextView.class);
    target.mIvBookmark = Utils.findRequiredViewAsType(source, R.id.iv_book_mark, "field 'mIvBookmark'", ImageView.class);
    target.mIvBookDetail = Utils.findRequiredViewAsType(source, R.id.iv_book_detail, "field 'mIvBookDetail'", ImageView.class);
    target.mIvChapterFeedback = Utils.findRequiredViewAsType(source, R.id.iv_chapter_feedback, "field 'mIvChapterFeedback'", ImageView.class);
    target.mIvBookShare = Utils.findRequiredViewAsType(source, R.id.iv_book_share, "field 'mIvBookShare'", ImageView.class);
    target.mLlMenuItems = Utils.findRequiredViewAsType(source, R.id.ll_menu_items, "field 'mLlMenuItems'", LinearLayout.class);
    target.mBottomMenu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'mBottomMenu'", OrientationLinearLayout.class);
    target.mIvCatalog = Utils.findRequiredViewAsType(source, R.id.iv_catalog, "field 'mIvCatalog'", ImageView.class);
    target.mTvCatalog = Utils.findRequiredViewAsType(source, R.id.tv_catalog, "field 'mTvCatalog'", TextView.class);
    target.mIvProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'mIvProgress'", ImageView.class);
    target.mTvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'mTvProgress'", TextView.class);
    target.mIvReader = Utils.findRequiredViewAsType(source, R.id.iv_reader, "field 'mIvReader'", ImageView.class);
    target.mTvReader = Utils.findRequiredViewAsType(source, R.id.tv_reader, "field 'mTvReader'", TextView.class);
    target.mIvSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'mIvSetting'", ImageView.class);
    target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'mTvSetting'", TextView.class);
    target.mIvNight = Utils.findRequiredViewAsType(source, R.id.iv_night, "field 'mIvNight'", ImageView.class);
    target.mTvNight = Utils.findRequiredViewAsType(source, R.id.tv_night, "field 'mTvNight'", TextView.class);
    // The nested menu panels are bound as ordinary children found in this layout. AutoReadMenu,
    // for instance, binds its own children in its constructor, so it is already built when it is
    // assigned here.
    target.mSettingMenu = Utils.findRequiredViewAsType(source, R.id.setting_menu, "field 'mSettingMenu'", SettingMenu.class);
    target.mProgressMenu = Utils.findRequiredViewAsType(source, R.id.progress_menu, "field 'mProgressMenu'", ProgressMenu.class);
    target.mReadingMenu = Utils.findRequiredViewAsType(source, R.id.reading_menu, "field 'mReadingMenu'", ReadingMenu.class);
    target.mAutoReadMenu = Utils.findRequiredViewAsType(source, R.id.auto_read_menu, "field 'mAutoReadMenu'", AutoReadMenu.class);
    target.mTtsMenu = Utils.findRequiredViewAsType(source, R.id.tts_menu, "field 'mTtsMenu'", TtsMenu.class);
    // The add-bookshelf frame is both a field and a click target, so the same looked-up view goes
    // to mFlAddBookshelf and to flAddBookshelfView.
    view = Utils.findRequiredView(source, R.id.fl_add_bookshelf, "field 'mFlAddBookshelf' and method 'onViewClicked'");
    target.mFlAddBookshelf = Utils.castView(view, R.id.fl_add_bookshelf, "field 'mFlAddBookshelf'", FrameLayout.class);
    flAddBookshelfView = view;
    // Every listener in this constructor calls the same onViewClicked with the clicked view. A new
    // clickable id therefore needs a lookup and listener here as well as handling in MenuView.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The icon and label of the add-bookshelf item are assigned as fields only; they get no
    // listener of their own.
    target.mIvAddBookshelf = Utils.findRequiredViewAsType(source, R.id.iv_add_bookshelf, "field 'mIvAddBookshelf'", ImageView.class);
    target.mTvAddBookshelf = Utils.findRequiredViewAsType(source, R.id.tv_add_bookshelf, "field 'mTvAddBookshelf'", TextView.class);
    // mLlBookDetail takes the view as found, without castView, so no type check applies to it.
    view = Utils.findRequiredView(source, R.id.ll_book_detail, "field 'mLlBookDetail' and method 'onViewClicked'");
    target.mLlBookDetail = view;
    llBookDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_chapter_feedback, "field 'mLlChapterFeedback' and method 'onViewClicked'");
    target.mLlChapterFeedback = view;
    llChapterFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Same pattern as the entries above: one view serves as both the field value and the listener
    // target.
    view = Utils.findRequiredView(source, R.id.ll_hprof, "field 'mLlHprof' and method 'onViewClicked'");
    target.mLlHprof = view;
    llHprofView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_book_share, "field 'mLlBookShare' and method 'onViewClicked'");
    target.mLlBookShare = view;
    llBookShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // mThemeGuide is looked up by ll_bottom_guide and mTopGuide by ll_top_guide. Neither gets a
    // listener; the close buttons further down are bound separately.
    target.mThemeGuide = Utils.findRequiredView(source, R.id.ll_bottom_guide, "field 'mThemeGuide'");
    target.mTopGuide = Utils.findRequiredView(source, R.id.ll_top_guide, "field 'mTopGuide'");
    // From here on the items are click-only: MenuView holds no field for them, and the private
    // field is the only reference this binding keeps.
    view = Utils.findRequiredView(source, R.id.ll_setting, "method 'onViewClicked'");
    llSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_progress, "method 'onViewClicked'");
    llProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reader, "method 'onViewClicked'");
    llReaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_night, "method 'onViewClicked'");
    llNightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_catalog, "method 'onViewClicked'");
    llCatalogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_book_mark, "method 'onViewClicked'");
    llBookMarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The two guide close buttons also route to onViewClicked, the same as the menu items.
    view = Utils.findRequiredView(source, R.id.iv_gift_guide_close, "method 'onViewClicked'");
    ivGiftGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_theme_guide_close, "method 'onViewClicked'");
    ivThemeGuideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Nulls every MenuView field bound above, then removes the click listeners. Afterwards those
   * fields are all null, so MenuView code running later has to allow for that.
   */
  @Override
  public void unbind() {
    MenuView target = this.target;
    // A second call finds target null and throws rather than running the clears again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mLayoutTopBar = null;
    target.mFloatView = null;
    target.mLlFloatMenu = null;
    target.mIvFloatUp = null;
    target.mTvBookmark = null;
    target.mTvBookDetail = null;
    target.mTvChapterFeedback = null;
    target.mTvBookShare = null;
    target.mIvBookmark = null;
    target.mIvBookDetail = null;
    target.mIvChapterFeedback = null;
    target.mIvBookShare = null;
    target.mLlMenuItems = null;
    target.mBottomMenu = null;
    target.mIvCatalog = null;
    target.mTvCatalog = null;
    target.mIvProgress = null;
    target.mTvProgress = null;
    target.mIvReader = null;
    target.mTvReader = null;
    target.mIvSetting = null;
    target.mTvSetting = null;
    target.mIvNight = null;
    target.mTvNight = null;
    target.mSettingMenu = null;
    target.mProgressMenu = null;
    target.mReadingMenu = null;
    target.mAutoReadMenu = null;
    target.mTtsMenu = null;
    target.mFlAddBookshelf = null;
    target.mIvAddBookshelf = null;
    target.mTvAddBookshelf = null;
    target.mLlBookDetail = null;
    target.mLlChapterFeedback = null;
    target.mLlHprof = null;
    target.mLlBookShare = null;
    target.mThemeGuide = null;
    target.mTopGuide = null;

    // Each listener is an anonymous class that captured target, so clearing them drops these
    // views' references to the MenuView. The private fields are then nulled as well.
    flAddBookshelfView.setOnClickListener(null);
    flAddBookshelfView = null;
    llBookDetailView.setOnClickListener(null);
    llBookDetailView = null;
    llChapterFeedbackView.setOnClickListener(null);
    llChapterFeedbackView = null;
    llHprofView.setOnClickListener(null);
    llHprofView = null;
    llBookShareView.setOnClickListener(null);
    llBookShareView = null;
    llSettingView.setOnClickListener(null);
    llSettingView = null;
    llProgressView.setOnClickListener(null);
    llProgressView = null;
    llReaderView.setOnClickListener(null);
    llReaderView = null;
    llNightView.setOnClickListener(null);
    llNightView = null;
    llCatalogView.setOnClickListener(null);
    llCatalogView = null;
    llBookMarkView.setOnClickListener(null);
    llBookMarkView = null;
    ivGiftGuideCloseView.setOnClickListener(null);
    ivGiftGuideCloseView = null;
    ivThemeGuideCloseView.setOnClickListener(null);
    ivThemeGuideCloseView = null;
  }
}
