/*
 * Runs the reader's overlay menu: a top bar, a bottom strip of main items, swappable sub-panels
 * (setting, reading, progress, TTS, auto-read), a "more" float menu, an add-to-shelf button,
 * one-time guide bubbles and an award countdown. show() resets everything to the item strip,
 * applies the theme, lets auto-read or speech take the bottom area, slides the bars in and
 * notifies the show listener and the controller. Switching panels first plays the hide animation,
 * then a delayed callback swaps visibilities and slides the chosen panel in. hideMenu slides the
 * bars out, and finishHide sets GONE and notifies the dismiss listener and the controller. hide
 * and applyTheme use mReader without a null check, so setReader must run before them.
 */
package com.lanrera.zxbook.reader.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ReaderCatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformListener;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.config.theme.ThemeEnum;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.user.feedback.ChapterFeedbackActivity;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.OrientationLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读器菜单View
 */
public class MenuView extends RelativeLayout {

    /**
     * Log tag used by show and onViewClicked.
     */
    private final String TAG = "MenuView";

    /**
     * Supplies the book, bookmark state, award timing, shelf actions and lifecycle callbacks.
     * setReader also hands it to the sub-menus.
     */
    private ReaderController mReader;

    private OnShowListener mOnShowListener;
    private OnDismissListener mOnDismissListener;

    @BindView(R.id.layout_top_bar)
    View mLayoutTopBar;       //顶部菜单布局，包含固定在页面最上方的一部分pane
    /**
     * Row that is hidden whenever a sub-panel takes the bottom area and is restored by
     * hideAllPanels.
     */
    @BindView(R.id.ll_menu_items)
    LinearLayout mLlMenuItems;
    @BindView(R.id.bottom_menu)
    OrientationLinearLayout mBottomMenu;       //底部菜单布局，出现在屏幕最下方，包含最下方的一部分pane
    @BindView(R.id.top_bar)
    ReaderTopBar mTopBar;
    /**
     * Not final: onConfigurationChanged replaces this view, and its tag holds the Boolean
     * orientation it was built for.
     */
    @BindView(R.id.setting_menu)
    SettingMenu mSettingMenu;
    @BindView(R.id.reading_menu)
    ReadingMenu mReadingMenu;
    @BindView(R.id.progress_menu)
    ProgressMenu mProgressMenu;
    @BindView(R.id.tts_menu)
    TtsMenu mTtsMenu;
    @BindView(R.id.auto_read_menu)
    AutoReadMenu mAutoReadMenu;
    @BindView(R.id.iv_catalog)
    ImageView mIvCatalog;
    @BindView(R.id.tv_catalog)
    TextView mTvCatalog;
    @BindView(R.id.iv_progress)
    ImageView mIvProgress;
    @BindView(R.id.tv_progress)
    TextView mTvProgress;
    @BindView(R.id.iv_reader)
    ImageView mIvReader;
    @BindView(R.id.tv_reader)
    TextView mTvReader;
    @BindView(R.id.iv_setting)
    ImageView mIvSetting;
    @BindView(R.id.tv_setting)
    TextView mTvSetting;
    @BindView(R.id.iv_night)
    ImageView mIvNight;
    @BindView(R.id.tv_night)
    TextView mTvNight;
    @BindView(R.id.fl_add_bookshelf)
    FrameLayout mFlAddBookshelf;
    @BindView(R.id.tv_add_bookshelf)
    TextView mTvAddBookshelf;
    @BindView(R.id.iv_add_bookshelf)
    ImageView mIvAddBookshelf;
    @BindView(R.id.ll_float_menu)
    LinearLayout mLlFloatMenu; //更多按钮展开的菜单
    @BindView(R.id.iv_book_mark)
    ImageView mIvBookmark;
    @BindView(R.id.tv_book_mark)
    TextView mTvBookmark;
    @BindView(R.id.iv_book_detail)
    ImageView mIvBookDetail;
    @BindView(R.id.iv_chapter_feedback)
    ImageView mIvChapterFeedback;
    @BindView(R.id.iv_book_share)
    ImageView mIvBookShare;
    @BindView(R.id.tv_book_detail)
    TextView mTvBookDetail;
    @BindView(R.id.tv_chapter_feedback)
    TextView mTvChapterFeedback;
    @BindView(R.id.tv_book_share)
    TextView mTvBookShare;
    @BindView(R.id.iv_float_up)
    ImageView mIvFloatUp;
    /**
     * While this is visible, taps on the main items only close it and do not run their action.
     */
    @BindView(R.id.float_view)
    View mFloatView;
    @BindView(R.id.ll_book_detail)
    View mLlBookDetail;
    @BindView(R.id.ll_chapter_feedback)
    View mLlChapterFeedback;
    @BindView(R.id.ll_book_share)
    View mLlBookShare;
    @BindView(R.id.ll_hprof)
    View mLlHprof;
    /**
     * Guide bubble shown until it is dismissed once; the dismissal is stored under
     * THEME_GUIDE_600_KEY.
     */
    @BindView(2131493384)
    View mThemeGuide;
    /**
     * Guide bubble whose dismissal is stored under GIFT_GUIDE_KEY; it is shown only while the
     * theme guide is hidden.
     */
    @BindView(2131493441)
    View mTopGuide;

    /**
     * Null means no code was set, and openBookDetail then uses a plain start instead of
     * startForResult.
     */
    private Integer mBookDetailRequestCode;          //打开详情页时要用的requestCode
    /**
     * Used as a countdown: its base is set in the future, and it hides itself once that moment
     * passes.
     */
    private Chronometer mTopNotify;
    /**
     * Visible only when the top bar reports a sync notification (see setTopNotifyAction).
     */
    private View mGuideEndSpace;

    /**
     * THEME_GUIDE_KEY and SYNC_GUIDE_KEY are only removed in showGuides. The other two keys store
     * "already dismissed" flags.
     */
    private final String THEME_GUIDE_KEY = "reader_theme_guide";
    private final String SYNC_GUIDE_KEY = "reader_sync_guide";
    private final String GIFT_GUIDE_KEY = "reader_gift_guide_600";
    private final String THEME_GUIDE_600_KEY = "reader_theme_guide_600";

    /**
     * Both constructors share initView, so the inflate, bind and padding steps run once per
     * instance.
     */
    public MenuView(Context context) {
        super(context);
        initView(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //加载布局
        LayoutInflater.from(context).inflate(R.layout.zx_reader_menu_view, this);
        //注解View
        ButterKnife.bind(this);
        // Records the orientation the inflated SettingMenu was built for. onConfigurationChanged
        // compares against this tag.
        mSettingMenu.setTag(ReadingConfig.getInstance().isReaderLandscape());
        //整个View的点击事件
        setOnClickListener(this::onRootClick);
        //顶部bar返回点击事件
        mTopBar.setOnBackClickListener(this::onBackClick);
        mTopNotify = findViewById(R.id.tv_top_notify);
        mGuideEndSpace = findViewById(R.id.guide_end_space);
        // Adds the status bar height to the top padding, because show makes the status bar visible
        // above the top bar. It runs once per instance, so the height is added only once.
        setPadding(getPaddingLeft(), getPaddingTop() + StatusBarUtils.getStatusBarHeight(context), getPaddingRight(), getPaddingBottom());
    }

    /**
     * 整个View点击事件，关闭Menu
     *
     * @param view 点击的View
     */
    private void onRootClick(View view) {
        hide();                  //点击当前阅读View时触发
    }

    /**
     * 顶部bar返回点击事件
     *
     * @param view 点击View
     */
    private void onBackClick(View view) {
        // Hides first so guides, the status bar and the dismiss listener are handled before the
        // activity reacts to back. The back press is forwarded only when the context is an
        // Activity.
        hide();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Called on each show. Clears the two older keys, offers the theme guide, and then, only when
     * the reader has an award, shows either the countdown notification or the gift guide.
     */
    private void showGuides() {
        SharedPrefsUtil.remove2(SYNC_GUIDE_KEY);
        SharedPrefsUtil.remove2(THEME_GUIDE_KEY);
        showThemeGuide();
        // Without an award, neither the top guide nor the countdown is shown.
        if (!mReader.hasReadAward()) {
            return;
        }
        if (mReader != null && mReader.shouldShowAwardNotify()) {
            showNotifyAfterTopGuide();
        } else {
            showTopGuide();
        }
    }

    /**
     * Stores the next award time and shows how many minutes are left to read. Example: next 30 and
     * already shown 10 gives readMinutes 20.
     */
    private void showScoreNotify() {
        if (mReader == null) {
            return;
        }

        long nextMinutes = mReader.getNextAwardMinutes();
        mReader.saveAwardNotifyTime(nextMinutes);

        final long readMinutes = nextMinutes - mReader.getShownAwardMinutes();
        //显示提示
        final int duration = 3;
        // The base is now + 3000 ms. The chronometer ticks about once a second, and each tick
        // calls updateAwardCountdown until the base passes.
        long baseTime = SystemClock.elapsedRealtime();
        mTopNotify.setBase(baseTime + duration * 1000);
        mTopNotify.setOnChronometerTickListener(c -> updateAwardCountdown(readMinutes, c));
        mTopNotify.setOnClickListener(this::onNotifyClick);
        mTopNotify.start();
        // The first text shows the full 3 seconds before any tick arrives.
        mTopNotify.setText(getContext().getString(R.string.zx_reader_award_notify, readMinutes, duration));
        mTopNotify.setVisibility(VISIBLE);
        StatsUtils.dispatchEvent("show_score_entrance_notify", "reader", null);
    }


    /**
     * Shows the remaining seconds rounded up. Example: base - now = 2100 ms gives (2100+999)/1000
     * = 3, and 1000 ms gives 1. Once now passes the base, the view is hidden, its listener cleared
     * and it is stopped, so ticks end.
     */
    private void updateAwardCountdown(long readMinutes, Chronometer chronometer) {
        long nowBase = SystemClock.elapsedRealtime();
        if (nowBase > mTopNotify.getBase()) {
            mTopNotify.setVisibility(GONE);
            mTopNotify.setOnChronometerTickListener(null);
            mTopNotify.stop();
        } else {
            long delta = (mTopNotify.getBase() - nowBase + 999) / 1000;
            mTopNotify.setText(getContext().getString(R.string.zx_reader_award_notify, readMinutes, delta));
        }
    }

    /**
     * Tapping the countdown asks the controller to reload the book.
     */
    private void onNotifyClick(View view) {
        mReader.reloadBook();
    }

    /**
     * Only one guide bubble appears at a time, so the gift guide waits while the theme guide is
     * visible. It also stays hidden once it has been dismissed.
     */
    private void showTopGuide() {
        if (mReader != null && mReader.hasReadAward()
                && !isVisible(mThemeGuide) && !SharedPrefsUtil.getBoolean(GIFT_GUIDE_KEY, false)
        ) {
            mTopGuide.setVisibility(VISIBLE);
        }
    }

    /**
     * Shown on every show until the dismissal flag is stored.
     */
    private void showThemeGuide() {
        if (!SharedPrefsUtil.getBoolean(THEME_GUIDE_600_KEY, false)) {
            mThemeGuide.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores a dismissal flag only for a guide that is actually visible, so a guide never shown is
     * not marked as seen. Almost every menu action calls this, so any interaction counts as seeing
     * the guide.
     */
    private void dismissGuides() {
        if (isVisible(mThemeGuide)) {
            mThemeGuide.setVisibility(GONE);
            SharedPrefsUtil.putBoolean2(THEME_GUIDE_600_KEY, true);
        }
        if (isVisible(mTopGuide)) {
            mTopGuide.setVisibility(GONE);
            SharedPrefsUtil.putBoolean2(GIFT_GUIDE_KEY, true);
        }
    }

    /**
     * Hides the gift guide so it and the countdown do not show together.
     */
    private void showNotifyAfterTopGuide() {
        mTopGuide.setVisibility(GONE);
        showScoreNotify();
    }

    /**
     * 切换夜间模式
     */
    private void toggleNightTheme() {
        // An open float menu takes the first tap, which only closes it.
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }

        dismissGuides();
        // Stays empty when the theme is neither DayTheme nor NightTheme2. In that case no
        // transition is applied and only the error is logged.
        String analysisProp = "";

        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        if (theme instanceof DayTheme) { //日间模式转夜间
            ReadingConfig.getInstance().applyThemeTransition(ThemeEnum.NIGHT);
            analysisProp = "night_theme";
        } else if (theme instanceof NightTheme2) { //夜间模式转日间
            //自动切换到最近一次的日间阅读主题
            ThemeEnum dayTheme = ReadingConfig.getInstance().getLastDayTheme();
            ReadingConfig.getInstance().applyThemeTransition(dayTheme);
            analysisProp = "day_theme";
        }
        if (!TextUtils.isEmpty(analysisProp)) {
            Map<String, String> propMap = new HashMap<>();
            propMap.put("theme", analysisProp);
            StatsUtils.trackReaderEventWithProps("click_change_theme_in_reader_setting", propMap);
        } else {
            Logger.e("error in get theme str");
        }

    }

    /**
     * 设置菜单点击事件
     */
    private void onSettingClick() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }

        // Slides the current bars out; showSettingPanel runs after the posted delay (300 or 500
        // ms).
        hideWithAnimation(this::showSettingPanel);
    }

    /**
     * 显示设置面板
     */
    private void showSettingPanel() {
        // The setting panel takes the bottom area alone. animateMenuIn then slides mBottomMenu in
        // from the setting panel height given by getBottomMenuHeight.
        dismissGuides();
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mSettingMenu.setVisibility(VISIBLE);
        mReadingMenu.setVisibility(GONE);
        animateMenuIn();

    }


    /**
     * Does not animate by itself. show calls this before animateMenuIn, which slides the panel in.
     * The add-to-shelf button is hidden too.
     */
    private void showAutoReadMenu() {
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mFlAddBookshelf.setVisibility(GONE);
        mAutoReadMenu.setVisibility(VISIBLE);
    }

    private void showTtsMenu() {
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mFlAddBookshelf.setVisibility(GONE);
        mTtsMenu.setVisibility(VISIBLE);

    }


    /**
     * The one animator set shared by all menu animations. Each new animation cancels it first, so
     * two animations never drive the same translations.
     */
    private AnimatorSet mMenuAnimator;

    /**
     * 点击目录按钮
     */
    private void showCatalog(boolean byClickItem) {
        if (mReader == null) {
            Logger.w("catalog: mReader == null");
            return;
        }
        Book2 book = mReader.getBook();
        if (book == null) {
            Logger.w("catalog: book == null");
            return;
        }
        dismissGuides();

        //当前显示的chapter
        Chapter chapter = book.currentChapter();
        int tab = 1;
        if (!(ReadingConfig.getInstance().getTheme() instanceof DayTheme)) {
            tab = 2;
        }
        // The value passed in this slot is the book's average characters per page.
        int chaptercount = book.getAverageCharsPerPage();
        long chapterId;
        if (chapter == null) {
            chapterId = -1;
        } else {
            chapterId = chapter.getChapterId();
        }
        ReaderCatalogActivity.start(getContext(), chapterId, tab, chaptercount,
                2, book, byClickItem, book.getPageIndex());
        hide();
    }

    /**
     * 打开书籍详情页
     */
    private void openBookDetail() {
        // Hides first, so the menu closes even when nothing opens. Only BaseOnlineBook instances
        // have a detail page to open.
        hide();
        if (mReader == null) {
            Logger.w("bookDetail: mReader == null");
            return;
        }
        Book2 book = mReader.getBook();
        if (book == null) {
            Logger.w("bookDetail: book == null");
            return;
        }
        if (book instanceof BaseOnlineBook) {
            long id = ((BaseOnlineBook) book).getBookId();
            // startForResult is used only when the host has called setBookDetailRequestCode.
            if (mBookDetailRequestCode != null) {
                BookDetailActivity.startForResult(getContext(), id, "MenuView", mBookDetailRequestCode);
            } else {
                BookDetailActivity.start(getContext(), id, "MenuView");
            }
        }
    }

    /**
     * 开关书签
     */
    private void toggleBookmark() {
        // Hides before toggling, so the label set in show is refreshed on the next show.
        hide();
        if (mReader == null) {
            Logger.w("bookDetail: mReader == null");
            return;
        }
        Book2 book = mReader.getBook();
        if (book == null) {
            Logger.w("bookDetail: book == null");
            return;
        }

        // The branch uses the same isBookmarked check that show uses to label this item "删除书签" or
        // "添加书签".
        if (mReader.isBookmarked()) {
            mReader.removeBookmark();
        } else {
            mReader.addBookmark();
        }
    }

    /**
     * 加入书架
     */
    private void addToBookshelf() {
        // Plays an exit animation for the shelf button. The icon drops 16dp into place while
        // rotating from 30° to 0. After 600 ms the container slides from -30dp to -130dp and is
        // then set GONE. Finally the controller adds the book with the "reader_menu_more" source.
        dismissGuides();
        cancelAnimator(mMenuAnimator);
        List<Animator> animators = new ArrayList<>();

        mTvAddBookshelf.setText("已加入");

        // -30dp is the rest position set by animateMenuIn and -130dp is where its entrance starts,
        // so this replays the entrance in reverse.
        float startX = -DisplayUtil.dpToPx(getContext(), 30);
        float endX = -DisplayUtil.dpToPx(getContext(), 130);
        ObjectAnimator flAnimator = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX",
                startX, endX);
        flAnimator.setDuration(600);
        // The negative control-point y makes the button first move slightly right before it slides
        // away left.
        flAnimator.setInterpolator(PathInterpolatorCompat.create(0.55f, -0.44f, 0.5f, 1.0f));
        flAnimator.setStartDelay(600);
        flAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mFlAddBookshelf != null) {
                    mFlAddBookshelf.setVisibility(GONE);
                }
            }
        });
        animators.add(flAnimator);

        float ivDeltaY = DisplayUtil.dpToPx(getContext(), 16);
        ObjectAnimator ivAnimator = ObjectAnimator.ofFloat(mIvAddBookshelf, "TranslationY", -ivDeltaY, 0);
        ivAnimator.setDuration(300);
        ivAnimator.setInterpolator(new LinearInterpolator());
        ivAnimator.setStartDelay(100);
        animators.add(ivAnimator);

        ObjectAnimator ivRotationAnimator = ObjectAnimator.ofFloat(mIvAddBookshelf, "rotation", 30f, 0);
        ivRotationAnimator.setDuration(300);
        ivRotationAnimator.setInterpolator(new LinearInterpolator());
        ivRotationAnimator.setStartDelay(200);
        animators.add(ivRotationAnimator);

        mMenuAnimator = new AnimatorSet();
        mMenuAnimator.playTogether(animators);
        mMenuAnimator.start();

        mReader.addToShelf("reader_menu_more");
        mReader.onScrollingBack();
    }

    /**
     * Passes the controller to the progress, reading, auto-read and TTS menus. The reading menu
     * also gets this view. Call this before show, hide or applyTheme.
     */
    public void setReader(final ReaderController reader) {
        mReader = reader;
        mProgressMenu.setReader(reader);
        mReadingMenu.setReader(reader);
        mReadingMenu.setMenuView(this);
        mAutoReadMenu.setReader(reader);
        mTtsMenu.setReader(reader);
    }

    /**
     * Returns to the base state: the sub-panels and float menu are GONE, and the item strip, top
     * bar and shelf button are visible. show calls this first so a panel left open earlier does
     * not reappear.
     */
    private void hideAllPanels() {
        mFloatView.setVisibility(GONE);
        mSettingMenu.setVisibility(GONE);
        mReadingMenu.setVisibility(GONE);
        mProgressMenu.setVisibility(GONE);
        mAutoReadMenu.setVisibility(GONE);
        mTtsMenu.setVisibility(GONE);

        mLlMenuItems.setVisibility(VISIBLE);
        mLayoutTopBar.setVisibility(VISIBLE);
        mFlAddBookshelf.setVisibility(VISIBLE);

    }

    public void toggle() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Order matters: panels are reset and themed (applyTheme may hide the shelf button) and the
     * auto-read or TTS panel is chosen before animateMenuIn reads the final visibilities. Only
     * then is the view made visible and the listener, guides and controller notified.
     */
    public void show() {
        if (mReader == null) {
            Logger.e(TAG, "show: mReader == null");
            return;
        }
        Book2 book = mReader.getBook();
        if (book == null) {
            Logger.e(TAG, "show: book == null");
            return;
        }
        applyStatusBar();
        StatsUtils.trackReaderEvent("click_reader_to_show_menu");
        hideAllPanels();
        applyTheme();
        // Auto-read and speech each replace the item strip with their own panel before the
        // entrance animation measures heights.
        if (ReadingConfig.getInstance().isAutoRead()) {
            showAutoReadMenu();
        }
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            showTtsMenu();
        }
        animateMenuIn();
        setVisibility(VISIBLE);
        if (mOnShowListener != null) {
            mOnShowListener.onShow(this);
        }
        showGuides();
        mReader.onStart();
        //刷新TopBar
        mTopBar.setTitle(book.getName());
        mTopBar.showMore(this::onMoreClick);
        Chapter currentChapter = book.currentChapter();
        // The bookmark label needs a current chapter. Without one, the return skips only the
        // label, which keeps its previous text.
        if (currentChapter == null) {
            Logger.e("onShow: currentChapter == null");
            return;
        }
        mTvBookmark.setText(mReader.isBookmarked() ? "删除书签" : "添加书签");

    }

    /**
     * The "more" button in the top bar opens the themed float menu.
     */
    private void onMoreClick(View view) {
        StatsUtils.trackReaderEvent("click_reader_menu_more");
        updateFloatMenu();
    }

    public void setBookDetailRequestCode(int requestCode) {
        mBookDetailRequestCode = requestCode;
    }


    /**
     * The status bar is shown while the menu is open. restoreStatusBar hides it again when the
     * menu closes.
     */
    private void applyStatusBar() {
        Activity activity = mReader.getActivity();
        StatusBarUtils.showStatusBar(activity);
    }


    /**
     * 显示动画
     */
    private void animateMenuIn() {
        cancelAnimator(mMenuAnimator);
        List<Animator> animators = new ArrayList<>();
        if (isVisible(mLayoutTopBar)) {
            float startY = -DisplayUtil.dpToPx(getContext(), 48);
            // Sets the start offset before the animator runs, so the bar does not appear for a
            // frame at its rest position.
            mLayoutTopBar.setTranslationY(startY);
            ObjectAnimator menu1Animator = ObjectAnimator.ofFloat(mLayoutTopBar, "TranslationY", startY, 0);
            menu1Animator.setDuration(200);
            menu1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(menu1Animator);
        } else {
            mLayoutTopBar.setTranslationY(0);
        }

        if (isVisible(mBottomMenu)) {
            // Uses fixed heights because a panel made visible in the same pass has not been
            // measured yet.
            float startY = getBottomMenuHeight();
            mBottomMenu.setTranslationY(startY);
            ObjectAnimator menu2Animator = ObjectAnimator.ofFloat(mBottomMenu, "TranslationY", startY, 0);
            menu2Animator.setDuration(200);
            menu2Animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(menu2Animator);
        } else {
            mBottomMenu.setTranslationY(0);
        }

        if (isVisible(mFlAddBookshelf)) {
            float startX = -DisplayUtil.dpToPx(getContext(), 130);
            int endX = -DisplayUtil.dpToPx(getContext(), 30);
            mFlAddBookshelf.setTranslationX(startX);
            ObjectAnimator flAnimator = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX",
                    startX, endX);
            flAnimator.setDuration(300);
            flAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            flAnimator.setStartDelay(200);
            animators.add(flAnimator);
        } else {
            mFlAddBookshelf.setTranslationX(0);
        }


        mMenuAnimator = new AnimatorSet();
        mMenuAnimator.playTogether(animators);
        mMenuAnimator.start();
    }

    /**
     * Returns the height for the first visible panel in this order: setting, reading, progress,
     * auto-read, TTS. Example: portrait setting gives 264dp and landscape gives 168dp. With no
     * panel visible, only the item strip shows and 56dp is used.
     */
    private int getBottomMenuHeight() {
        if (isVisible(mSettingMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape() ? DisplayUtil.dpToPx(getContext(), 168) : DisplayUtil.dpToPx(getContext(), 264);
        } else if (isVisible(mReadingMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape() ? DisplayUtil.dpToPx(getContext(), 158) : DisplayUtil.dpToPx(getContext(), 160);
        } else if (isVisible(mProgressMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape() ? DisplayUtil.dpToPx(getContext(), 158) : DisplayUtil.dpToPx(getContext(), 160);
        } else if (isVisible(mAutoReadMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape() ? DisplayUtil.dpToPx(getContext(), 168) : DisplayUtil.dpToPx(getContext(), 200);
        } else if (isVisible(mTtsMenu)) {
            return ReadingConfig.getInstance().isReaderLandscape() ? DisplayUtil.dpToPx(getContext(), 168) : DisplayUtil.dpToPx(getContext(), 200);
        } else {
            return DisplayUtil.dpToPx(getContext(), 56);
        }
    }

    /**
     * 以动画隐藏菜单，动画结束后延时执行callback
     *
     * @return 底部菜单是否执行了隐藏动画
     */
    private boolean hideWithAnimation(Runnable callback) {
        cancelAnimator(mMenuAnimator);
        List<Animator> animators = new ArrayList<>();

        if (isVisible(mLayoutTopBar)) {
            float endY = -mLayoutTopBar.getHeight();
            ObjectAnimator menu1Animator = ObjectAnimator.ofFloat(mLayoutTopBar, "TranslationY", 0, endY);
            menu1Animator.setDuration(200);
            menu1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(menu1Animator);
        }

        boolean menu2Moved = false;
        if (isVisible(mBottomMenu)) {
            float endY = mBottomMenu.getHeight();
            ObjectAnimator menu2Animator = ObjectAnimator.ofFloat(mBottomMenu, "TranslationY", 0, endY);
            menu2Animator.setDuration(200);
            menu2Animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animators.add(menu2Animator);
            menu2Moved = true;
        }

        int delay = 300;

        if (isVisible(mFlAddBookshelf)) {
            float startX = -DisplayUtil.dpToPx(getContext(), 30);
            int endX = -DisplayUtil.dpToPx(getContext(), 130);
            ObjectAnimator flAnimator = ObjectAnimator.ofFloat(mFlAddBookshelf, "TranslationX",
                    startX, endX);
            flAnimator.setDuration(300);
            flAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            flAnimator.setStartDelay(200);
            animators.add(flAnimator);
            delay = 500;
        }
        if (callback != null) {
            postDelayed(callback, delay);
        }
        mMenuAnimator = new AnimatorSet();
        mMenuAnimator.playTogether(animators);
        mMenuAnimator.start();
        return menu2Moved;
    }

    /**
     * mMenuAnimator is null until the first animation, hence the null check.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Colors the popup from the current theme. Detail, feedback and share appear only for
     * BaseOnlineBook, and share also needs ShareManager to allow the "book_reader" page. The
     * memory dump entry follows MemoryUtil.shouldDumpMemory.
     */
    private void updateFloatMenu() {
        dismissGuides();
        Book2 book = mReader.getBook();

        mFloatView.setVisibility(VISIBLE);
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        mLlFloatMenu.setBackground(theme.getMenuPopupDrawable());
        ImageUtils.setBackgroundTint(mIvFloatUp, theme.getTitleColor());
        ImageUtils.setBackgroundTint(mIvBookmark, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvBookDetail, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvChapterFeedback, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvBookShare, theme.getToolbarColor());
        mTvBookDetail.setTextColor(theme.getPageBackgroundColor());
        mTvBookmark.setTextColor(theme.getPageBackgroundColor());
        mTvChapterFeedback.setTextColor(theme.getPageBackgroundColor());
        mTvBookShare.setTextColor(theme.getPageBackgroundColor());
        if (book instanceof BaseOnlineBook) {
            mLlBookDetail.setVisibility(VISIBLE);
            mLlChapterFeedback.setVisibility(VISIBLE);
            mLlBookShare.setVisibility(VISIBLE);
        } else {
            mLlChapterFeedback.setVisibility(GONE);
            mLlBookDetail.setVisibility(GONE);
            mLlBookShare.setVisibility(GONE);
        }
        if (!ShareManager.getInstance().isSharePageAllowed("book_reader")) {
            mLlBookShare.setVisibility(GONE);
        }
        mLlHprof.setVisibility(MemoryUtil.shouldDumpMemory() ? VISIBLE : GONE);
    }

    public void setTopBarAction(boolean isShow, OnClickListener listener) {
        mTopBar.setFreeAdVisible(isShow, listener);
    }

    /**
     * The result from the top bar decides both whether the spacer shows and which background the
     * countdown view uses.
     */
    public void setTopNotifyAction(int result, OnClickListener listener) {
        boolean hasNotify = mTopBar.updateSyncState(result, listener);
        mGuideEndSpace.setVisibility(hasNotify ? VISIBLE : GONE);
        mTopNotify.setBackgroundResource(hasNotify
                ? R.drawable.zx_ic_bg_reader_menu_top_notify : R.drawable.zx_ic_bg_reader_menu_top_notify_right);
    }

    public void setTopBarMenuAction(OnClickListener listener, HashMap<String, String> map) {
        mTopBar.setScoreEntrance(listener, map);
    }

    public void showDownloadButton(OnClickListener clickListener) {
        mTopBar.download(clickListener);
    }

    /**
     * Same as hideMenu(true).
     */
    public boolean hide() {
        return hideMenu(true);
    }

    /**
     * The status bar, guides and countdown are reset even when the menu is already hidden, and
     * then false is returned. Otherwise the return is true when the float menu or the progress,
     * setting or reading panel was open. Auto-read and TTS are not counted.
     */
    public boolean hideMenu(boolean animated) {
        restoreStatusBar();
        dismissGuides();
        mTopNotify.setVisibility(GONE);

        if (getVisibility() == GONE) {
            return false;
        }

        boolean wasShowing = isVisible(mFloatView) || isVisible(mProgressMenu) || isVisible(mSettingMenu) || isVisible(mReadingMenu);
        mFloatView.setVisibility(GONE);

        if (!animated) {
            finishHide();
            return wasShowing;
        }

        // When the bottom menu was not animated, finishHide is called at once.
        if (!hideWithAnimation(this::hideMenuDeferred)) {
            finishHide();
        }
        return wasShowing;
    }

    /**
     * Target of the callback posted by hideWithAnimation, which ends the animated hide.
     */
    private void hideMenuDeferred() {
        finishHide();
    }

    private void restoreStatusBar() {
        Activity activity = mReader.getActivity();
        StatusBarUtils.hideStatusBar(activity);
    }

    /**
     * Mirrors show: after GONE, it notifies the dismiss listener and the controller's onStop, just
     * as show notifies onShow and onStart.
     */
    private void finishHide() {
        setVisibility(GONE);
        mSettingMenu.applyPadding();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
        if (mReader != null) {
            mReader.onStop();
        }
    }

    /**
     * Checks only the view's own flag, not whether its parents are visible.
     */
    private boolean isVisible(View view) {
        return view.getVisibility() == VISIBLE;
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        //应用顶部菜单颜色
        mLayoutTopBar.setBackgroundColor(theme.getCaptionColor());
        mLlMenuItems.setBackgroundColor(theme.getTitleColor());
        //应用顶部bar主题
        mTopBar.applyTheme();

        //目录
        mTvCatalog.setTextColor(theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(mIvCatalog, theme.getToolbarColor());
        //进度
        mTvProgress.setTextColor(theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(mIvProgress, theme.getToolbarColor());
        //阅读
        mTvReader.setTextColor(theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(mIvReader, theme.getToolbarColor());
        //设置
        mTvSetting.setTextColor(theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(mIvSetting, theme.getToolbarColor());
        //日夜间
        mTvNight.setTextColor(theme.getPageBackgroundColor());
        mTvNight.setText(theme.getModeDescription());
        mIvNight.setBackground(theme.getModeIconDrawable());
        ImageUtils.setBackgroundTint(mIvNight, theme.getToolbarColor());
        //加入书架
        Book2 book = mReader.getBook();
        if (book != null) {
            if (!book.isInBookShelf()) {
                mTvAddBookshelf.setBackground(theme.getAddToShelfDrawable());
            } else {
                mFlAddBookshelf.setVisibility(GONE);
            }
        }

        //应用各菜单主题
        mSettingMenu.refreshThemeColors();
        mReadingMenu.applyPadding();
        mAutoReadMenu.applyPadding();
        mProgressMenu.applyPadding();
        mTtsMenu.applyTheme();
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            StatusBarUtils.setStatusBarColor(activity, theme.getCaptionColor());
            StatusBarUtils.setLightStatusBar(activity, theme.isLightTheme());

            Window window = activity.getWindow();
            int navColor = theme.getTitleColor();
            window.getDecorView().setBackgroundColor(navColor);
            NavigationBarUtil.setNavigationBarColor(window, navColor);
            // The flag passed for the icon color is whether the theme is a DayTheme.
            NavigationBarUtil.setNavigationBarIconColor(window, theme instanceof DayTheme);

        }
    }

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }


    /**
     * One handler for every listed id. Each branch tracks its event and then runs its action.
     */
    @OnClick({R.id.ll_setting, R.id.ll_progress, R.id.ll_reader,
            R.id.ll_night, R.id.ll_catalog, R.id.ll_book_mark, R.id.ll_chapter_feedback,
            R.id.ll_book_detail, R.id.fl_add_bookshelf, R.id.iv_gift_guide_close,
            R.id.iv_theme_guide_close, R.id.ll_hprof, R.id.ll_book_share})
    public void onViewClicked(View view) {
        Logger.d(TAG, "onViewClicked()");
        int id = view.getId();
        if (id == R.id.ll_setting) {
            StatsUtils.trackReaderEvent("click_menu_setting_in_reader");
            onSettingClick();
        } else if (id == R.id.ll_progress) {
            StatsUtils.trackReaderEvent("click_menu_progress_in_reader");
            onProgressClick();
        } else if (id == R.id.ll_reader) {
            StatsUtils.trackReaderEvent("click_menu_reading_in_reader");
            onReadingClick();
        } else if (id == R.id.ll_night) {
            toggleNightTheme();
        } else if (id == R.id.ll_catalog) {
            StatsUtils.trackReaderEvent("click_menu_catalog_in_reader");
            // An open float menu takes this tap and only closes.
            if (mFloatView.getVisibility() == VISIBLE) {
                mFloatView.setVisibility(GONE);
            } else {
                showCatalog(false);
            }
        } else if (id == R.id.ll_book_mark) {
            toggleBookmark();
        } else if (id == R.id.ll_chapter_feedback) {
            StatsUtils.trackReaderEvent("click_chapter_feedback");
            openChapterFeedback();
        } else if (id == R.id.ll_book_detail) {
            StatsUtils.trackReaderEvent("click_to_book_detail_reader");
            openBookDetail();
        } else if (id == R.id.fl_add_bookshelf) {
            addToBookshelf();
        } else if (id == R.id.iv_gift_guide_close) {
            // Closing the gift guide stores its flag so it does not come back.
            mTopGuide.setVisibility(GONE);
            SharedPrefsUtil.putBoolean2(GIFT_GUIDE_KEY, true);
        } else if (id == R.id.iv_theme_guide_close) {
            mThemeGuide.setVisibility(GONE);
            SharedPrefsUtil.putBoolean2(THEME_GUIDE_600_KEY, true);
            // The gift guide was held back while the theme guide showed, so it may appear now.
            showTopGuide();
        } else if (id == R.id.ll_hprof) {
            mFloatView.setVisibility(GONE);
            MemoryUtil.dumpHprof(getContext());
        } else if (id == R.id.ll_book_share) {
            shareBook();
        }

    }


    /**
     * Opens a platform picker. On a choice, only a PaidOnlineBook is shared, with title,
     * description, cover and a link built from its id and "reader_menu". Any other book shows a
     * failure toast and the dialog stays open.
     */
    private void shareBook() {
        StatsUtils.trackEventOnPage("click_share_book_button", "reader");
        ShareDialog shareDialog = new ShareDialog(mReader.getActivity());
        shareDialog.setListener(new SharePlatformListener() {
            @Override
            public void onPlatformSelected(SharePlatform platform) {
                Book2 book = mReader.getBook();
                if (book instanceof PaidOnlineBook) {
                    Map<String, String> props = new HashMap<>();
                    props.put("source", "reader");
                    props.put("platform", platform.name());
                    StatsUtils.dispatchEvent("share_book", "reader", props);
                    PaidOnlineBook paidOnlineBook = (PaidOnlineBook) book;
                    ShareInfo shareInfo = new ShareInfo(platform);
                    shareInfo.setTitle(AppUtils.getString(R.string.zx_share_book_title, paidOnlineBook.getName()));
                    shareInfo.setText(paidOnlineBook.getDesc());
                    shareInfo.setImgUrl(paidOnlineBook.getCover());
                    shareInfo.setTitleUrl(ShareManager.getInstance().buildShareUrl(paidOnlineBook.getBookId(), "reader_menu"));
                    ShareManager.getInstance().share(shareInfo);
                    // The dialog is closed only after a share is dispatched.
                    shareDialog.dismiss();
                } else {
                    ToastUtil.showShort(R.string.zx_share_fail);
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Takes the chapter from the current page data, and opens feedback only when both book and
     * chapter exist.
     */
    private void openChapterFeedback() {
        mFloatView.setVisibility(GONE);
        Book2 book = mReader.getBook();
        Chapter chapter = mReader.getCurrentPage().getPageData();
        if (book != null && chapter != null) {
            ChapterFeedbackActivity.start(getContext(), book.getBookId(), book.getName(), chapter.getChapterId());
        }
    }

    private void onProgressClick() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }
        // Like the setting panel: slide out, then show the progress panel after the posted delay.
        hideWithAnimation(this::showProgressPanel);
    }

    /**
     * 显示进度面板
     */
    private void showProgressPanel() {
        dismissGuides();
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mProgressMenu.setVisibility(VISIBLE);
        // Refreshes the progress panel's content before it slides in.
        mProgressMenu.show();
        animateMenuIn();

    }

    private void onReadingClick() {
        if (mFloatView.getVisibility() == VISIBLE) {
            mFloatView.setVisibility(GONE);
            return;
        }
        // Slide out, then show the reading panel after the posted delay.
        hideWithAnimation(this::showReadingPanel);
    }

    /**
     * 显示阅读选项面板
     */
    private void showReadingPanel() {
        dismissGuides();
        mLlMenuItems.setVisibility(GONE);
        mLayoutTopBar.setVisibility(GONE);
        mReadingMenu.setVisibility(VISIBLE);
        animateMenuIn();

    }


    /**
     * Compares the orientation stored in the SettingMenu tag with the current ReadingConfig and
     * rebuilds the panel only when they differ. The new SettingMenu is appended to mBottomMenu and
     * tagged with the new orientation, so repeated changes to the same orientation keep the
     * existing view.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tag was set in initView and on each rebuild, so unboxing it here finds a Boolean.
        boolean isLandscape = (boolean) mSettingMenu.getTag();
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            if (!isLandscape) {
                mBottomMenu.removeView(mSettingMenu);
                mSettingMenu = null;
                mSettingMenu = new SettingMenu(getContext());
                mSettingMenu.setTag(true);
                mBottomMenu.addView(mSettingMenu);
            }
        } else {
            if (isLandscape) {
                mBottomMenu.removeView(mSettingMenu);
                mSettingMenu = null;
                mSettingMenu = new SettingMenu(getContext());
                mSettingMenu.setTag(false);
                mBottomMenu.addView(mSettingMenu);
            }
        }
    }

    /**
     * Lets the host refresh the progress panel's content, for example after the position changes.
     */
    public void refreshProgressMenu() {
        if (mProgressMenu != null) {
            mProgressMenu.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels running menu animations when the view leaves the window.
        cancelAnimator(mMenuAnimator);
    }

    /**
     * Called by show after the menu becomes visible and before the guides are shown.
     */
    public interface OnShowListener {
        void onShow(MenuView menuView);
    }

    /**
     * Called from finishHide after the menu is set GONE.
     */
    public interface OnDismissListener {
        void onDismiss(MenuView menuView);
    }
}
