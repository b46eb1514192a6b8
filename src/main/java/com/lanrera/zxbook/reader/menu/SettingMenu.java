/*
 * Builds the reader's settings panel, where the user changes brightness, font size, line spacing,
 * theme and font. Most changes are written straight into the ReadingConfig singleton. On
 * construction the panel inflates a portrait or landscape layout and binds its views. It then
 * seeds the sliders and the theme radio group from the config, prepares the font RecyclerView, and
 * paints the theme colours, which also fills the font list. Font-size drags reach the config
 * through a one-second throttled RxJava stream. Each listed font registers as a download listener
 * under its URL, whose adapter row is remembered so that progress, completion and errors can
 * refresh that row; the listeners and any pending stream are released when the view detaches.
 */
package com.lanrera.zxbook.reader.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.R2;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.FontList;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.reader.config.font.FontLoadListener;
import com.lanrera.zxbook.reader.config.font.FontInfo;
import com.lanrera.zxbook.reader.config.font.FontManager2;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.BlueSceneTheme;
import com.lanrera.zxbook.reader.config.theme.BlueTheme;
import com.lanrera.zxbook.reader.config.theme.BrownPaperTheme;
import com.lanrera.zxbook.reader.config.theme.ThemeEnum;
import com.lanrera.zxbook.reader.config.theme.NightTheme;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.GreenTheme;
import com.lanrera.zxbook.reader.config.theme.PinkSceneTheme;
import com.lanrera.zxbook.reader.config.theme.PinkTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.config.theme.YellowTheme;
import com.lanrera.zxbook.reader.settings.FontItem;
import com.lanrera.zxbook.reader.settings.FontItemViewHolder;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 阅读器设置菜单:亮度、字号、行间距、主题和字体
 */

public class SettingMenu extends OrientationLinearLayout implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ArchClickListener, FontLoadListener {

    @BindView(R2.id.iv_brightness_small)
    ImageView mIvBrightnessSmall;
    @BindView(R2.id.sb_brightness)
    SeekBar mSbBrightness;
    @BindView(R2.id.iv_brightness_large)
    ImageView mIvBrightnessLarge;
    @BindView(R2.id.tv_brightness_follow_system)
    TextView mTvBrightnessFollowSystem;
    @BindView(R2.id.ll_brightness_follow_system)
    LinearLayout mLlBrightnessFollowSystem;
    @BindView(R2.id.ll_brightness)
    LinearLayout mLlBrightness;
    @BindView(R2.id.rg_theme)
    RadioGroup mRgTheme;
    @BindView(R2.id.iv_font_size_decrease)
    ImageView mIvFontSizeDecrease;
    @BindView(R2.id.sb_font)
    SeekBar mSbFont;
    @BindView(R2.id.iv_font_size_increase)
    ImageView mIvFontSizeIncrease;
    @BindView(R2.id.tv_line_spacing)
    TextView mTvLineSpacing;
    @BindView(R2.id.iv_line_spacing_decrease)
    ImageView mIvLineSpacingDecrease;
    @BindView(R2.id.ll_line_space)
    LinearLayout mLlLineSpace;
    @BindView(R2.id.iv_font_more)
    ImageView mIvFontMore;
    @BindView(R2.id.ll_font)
    LinearLayout mLlFont;
    @BindView(R2.id.tv_more_setting)
    TextView mTvMoreSetting;
    @BindView(R2.id.ll_more_setting)
    LinearLayout mLlMoreSetting;
    @BindView(R2.id.h_scroll_view)
    View mHScrollView;
    @BindView(R2.id.fl_line_space_increase)
    FrameLayout mFlLineSpaceIncr;
    @BindView(R2.id.iv_line_spacing_increase)
    ImageView mIvLineSpacingIncrease;
    @BindView(R2.id.fl_line_space_decrease)
    FrameLayout mFlLineSpaceDecr;
    @BindView(R2.id.tv_line_space_desc)
    TextView mTvLineSpaceDesc;
    @BindView(2131493435)
    LinearLayout mllSystemFontSetting;
    @BindView(R2.id.ll_font_system)
    LinearLayout mLlFontSystem;
    @BindView(R2.id.iv_font_setting_quit)
    ImageView mIvFontSettingQuit;
    @BindView(R2.id.tv_font_system)
    TextView mTvFontSystem;
    @BindView(2131493582)
    RecyclerView mRecyclerView;
    @BindView(R2.id.tv_license)
    TextView mTvLicense;
    @BindView(R2.id.iv_font_seekbar_bg)
    ImageView mivFontSeekBarBg;
    @BindView(R2.id.iv_brightness_follow_system)
    ImageView mIvBrightnessFollowSystem;


    /**
     * Log tag passed to Logger by the font download callbacks.
     */
    private final String tag = "SettingMenu";
    /**
     * Holds the latest throttled font-size write; a new user change to the font slider replaces
     * it, and detaching from the window disposes it.
     */
    private Disposable sliderDisposable;
    /**
     * Created in initRecyclerView and cleared and refilled by each refreshFontList call.
     */
    private ArchAdapter fontAdapter;
    /**
     * Maps a font download URL to its adapter row; the row is the list index plus one because row
     * 0 is the system font. Its keys are also the URLs unregistered on detach, and a repeated URL
     * overwrites the earlier row.
     */
    private Map<String, Integer> downloadPositions = new HashMap<>();

    public SettingMenu(Context context) {
        super(context);
        initView(context);
    }

    public SettingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflation must come before ButterKnife.bind, because binding looks up the children that the
     * inflated layout just added to this view.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);//不透传点击事件给下层
        // The landscape flag is read only here, so the layout is fixed for the life of this
        // instance.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            LayoutInflater.from(context).inflate(R.layout.zx_reader_setting_menu_land, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.zx_reader_setting_menu, this);
        }
        ButterKnife.bind(this);
        // Progress values are set before each listener is attached, so these initial setProgress
        // calls do not run onProgressChanged.
        int brightness = ReadingConfig.getInstance().getBrightness();
        mSbBrightness.setProgress(brightness);
        mSbBrightness.setOnSeekBarChangeListener(this);
        // Converts the stored step to slider progress, e.g. step 3 gives 37.5, which the int cast
        // truncates to 37; percentToFontStep treats 0 and 100 as the slider ends.
        float fontPercent = stepToPercent(ReadingConfig.getInstance().getFontSizeIndex());
        mSbFont.setProgress((int) fontPercent);
        mSbFont.setOnSeekBarChangeListener(this);

        // The radio button is checked before the listener is attached, so restoring the current
        // theme does not log a stat or start a theme transition.
        checkCurrentTheme();
        mRgTheme.setOnCheckedChangeListener(this);

        updateLineSpacingText();

        // With no LayoutTransition, the panel swaps in showFontSettings and applyPadding happen at
        // once, without animation.
        setLayoutTransition(null);

        // initRecyclerView must run first, because refreshThemeColors ends by calling
        // refreshFontList, which uses fontAdapter.
        initRecyclerView();
        refreshThemeColors();
    }

    /**
     * Registers the FontItem row layout and holder in the shared ItemRegistry, then attaches a
     * vertical list whose clicks come back to onClick.
     */
    private void initRecyclerView() {
        ItemRegistry.getInstance().register(FontItem.class, R.layout.zx_reader_font_item, FontItemViewHolder.class);
        //关闭item变更动画
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        // Turning off change animations lets the frequent notifyItemChanged calls made during
        // downloads rebind a row in place, without cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        fontAdapter = new ArchAdapter();
        fontAdapter.setArchClickListener(this);
        mRecyclerView.setAdapter(fontAdapter);
    }

    /**
     * Rebuilds the font list from the FONT_LIST config. When that config is absent, the license
     * link is hidden and only the system-font row is added. Otherwise remote fonts follow at rows
     * 1 to n, and each one is registered for download callbacks.
     */
    private void refreshFontList() {
        fontAdapter.clearItems();
        FontList fontList = Config.FONT_LIST.getObjectValue(FontList.class);
        FontList.License license = fontList == null ? null : fontList.license;
        if (license != null) {
            final String name = license.name;
            final String url = license.url;
            mTvLicense.setText(name);
            mTvLicense.setVisibility(VISIBLE);
            // Tapping the license opens the internal /website route, passing the license url and
            // name as query parameters.
            mTvLicense.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Router.buildUri("/website")
                            .appendQueryParameter("url", url)
                            .appendQueryParameter("title", name)
                            .build();
                    Router.handleUri(getContext(), uri);
                }
            });
        } else {
            mTvLicense.setVisibility(GONE);
        }
        //1.添加系统字体
        FontItem systemItem = new FontItem();//系统默认字体
        systemItem.font = FontInfo.DEFAULT;
        systemItem.name = "系统字体";
        systemItem.desc = "默认";
        fontAdapter.addItem(systemItem);
        // The label defaults to the system font and is overwritten below only if a remote font
        // equals the font in the config.
        mTvFontSystem.setText("系统字体");

        //2.远程获取到的字体列表
        List<FontList.Font> fonts = fontList == null ? null : fontList.fonts;
        if (fonts != null) {
            for (int i = 0; i < fonts.size(); i++) {
                FontList.Font font = fonts.get(i);
                FontItem fontItem = new FontItem();
                fontItem.name = font.name;
                fontItem.desc = font.size;
                String downloadUrl = font.download;
                fontItem.md5 = font.md5;
                fontItem.downloadUrl = downloadUrl;
                // The FontInfo is looked up by md5, so a font already known to FontManager2 is
                // attached to its row immediately.
                fontItem.font = FontManager2.getInstance().getFont(font.md5);
                if (ReadingConfig.getInstance().getFont().equals(fontItem.font)) {
                    //显示正在使用的字体
                    mTvFontSystem.setText(font.name);
                }
                fontAdapter.addItem(fontItem);
                // Row offset example: the third remote font has i = 2, so its callbacks refresh
                // adapter row 3.
                downloadPositions.put(downloadUrl, i + 1);
                FontManager2.getInstance().addListener(downloadUrl, this);
            }
        }
        // One full refresh after all items are added, instead of a notification per added item.
        fontAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (String url : downloadPositions.keySet()) {
            FontManager2.getInstance().removeListener(url, this);
        }
        if (sliderDisposable != null) {
            sliderDisposable.dispose();
        }
    }

    /**
     * Maps the nine font steps 0 to 8 onto the slider in 12.5 steps: step 4 gives 50 and step 8
     * gives 100.
     */
    private float stepToPercent(int step) {
        return step * 12.5f;
    }

    /**
     * Rounds a progress value to the nearest of the nine steps. Ties go up: 18.75 becomes step 2.
     * Values exactly on a step, such as 25, become that step (25 gives step 2). Example: 30 lies
     * between 25 and 37.5 and is 5 from the left edge against 7.5 from the right, so it becomes
     * step 2.
     */
    private int percentToFontStep(float percent) {
        // The current index is the fallback, returned only when no interval below matches, such as
        // for a value under 0; the clamps at the end keep the result within 0 to 8.
        int step = ReadingConfig.getInstance().getFontSizeIndex();
        // The ends are handled directly because the loop's half-open intervals, from left up to
        // but excluding right, never contain 100.
        if (percent == 0) {
            return 0;
        }
        if (percent == 100) {
            return 8;
        }
        // Eight intervals of width 12.5 cover 0 up to 100, and at most one of them contains the
        // value.
        for (int i = 0; i < 8; i++) {
            float right = 12.5f * (i + 1);
            float left = 12.5f * i;
            if (percent >= left && percent < right) {
                if (percent - left < right - percent) {
                    step = i;
                } else {
                    step = i + 1;
                }
            }
        }
        if (step < 0) {
            step = 0;
        }
        if (step > 8) {
            step = 8;
        }
        return step;
    }

    /**
     * Shows the spacing index 0 to 6 centred on 3: index 5 gives "+2", index 3 gives "0", and
     * index 1 gives "-1", because String.valueOf already writes the minus sign.
     */
    private void updateLineSpacingText() {
        int index = ReadingConfig.getInstance().getLineSpacingIndex();
        int center = index - 3;
        String text = String.valueOf(center);
        if (index > 3) {
            text = "+" + text;
        }
        mTvLineSpacing.setText(text);
    }

    /**
     * ButterKnife sends clicks from these eight views here, and the handler branches on the view
     * id.
     */
    @OnClick({R2.id.ll_brightness_follow_system, R2.id.ll_font_system, R2.id.fl_line_space_increase,
            R2.id.fl_line_space_decrease, R2.id.tv_more_setting,
            R2.id.iv_font_setting_quit, R2.id.iv_font_size_increase, R2.id.iv_font_size_decrease})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Flips the follow-system flag, logs the new mode, then reapplies the window brightness
        // for that mode.
        if (id == R.id.ll_brightness_follow_system) {
            boolean follow = ReadingConfig.getInstance().isBrightnessFollowSystem();
            //上一个状态取反,即点击后的状态
            ReadingConfig.getInstance().setBrightnessFollowSystem(!follow);
            //统计:表明点击后的状态
            Map<String, String> params = new HashMap<>();
            params.put("brightness_mode", !follow ? "follow_system" : "not_follow_system");
            StatsUtils.trackReaderEventWithProps("click_follow_system_brightness", params);
            updateBrightnessViews();
        } else if (id == R.id.ll_font_system) {
            StatsUtils.trackReaderEvent("click_font");
            showFontSettings();
        } else if (id == R.id.tv_more_setting) {
            StatsUtils.trackReaderEvent("click_more_in_reader_setting");
            ReaderSettingsActivity.start(getContext());
        } else if (id == R.id.fl_line_space_increase) {
            StatsUtils.trackReaderEvent("click_to_increase_spacing");
            changeLineSpacing(true);
        } else if (id == R.id.fl_line_space_decrease) {
            StatsUtils.trackReaderEvent("click_to_decrease_spacing");
            changeLineSpacing(false);
        } else if (id == R.id.iv_font_setting_quit) {
            // The quit button in the font panel returns to the main settings rows.
            applyPadding();
        } else if (id == R.id.iv_font_size_increase) {
            StatsUtils.trackReaderEvent("click_to_increase_font");
            changeFontSize(true);
        } else if (id == R.id.iv_font_size_decrease) {
            StatsUtils.trackReaderEvent("click_to_decrease_font");
            changeFontSize(false);
        }
    }

    /**
     * Reverses showFontSettings: it hides the font list panel and shows the brightness, font, line
     * spacing, theme scroller and more-settings rows again.
     */
    public void applyPadding() {
        mllSystemFontSetting.setVisibility(GONE);
        mLlMoreSetting.setVisibility(VISIBLE);
        mLlBrightness.setVisibility(VISIBLE);
        mLlLineSpace.setVisibility(VISIBLE);
        mLlFont.setVisibility(VISIBLE);
        mHScrollView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the main setting rows with the font list panel.
     */
    private void showFontSettings() {
        mllSystemFontSetting.setVisibility(VISIBLE);
        mLlMoreSetting.setVisibility(GONE);
        mLlLineSpace.setVisibility(GONE);
        mLlBrightness.setVisibility(GONE);
        mLlFont.setVisibility(GONE);
        mHScrollView.setVisibility(GONE);
    }

    /**
     * Spacing steps run from 0 to 6. A step outside that range returns before anything is written,
     * so pressing increase at 6 or decrease at 0 does nothing. The label uses the same format as
     * updateLineSpacingText.
     */
    private void changeLineSpacing(boolean isIncr) {
        int step = ReadingConfig.getInstance().getLineSpacingIndex();
        if (isIncr) {
            step += 1;
        } else {
            step -= 1;
        }
        if (step > 6 || step < 0) {
            return;
        }
        ReadingConfig.getInstance().setLineSpacingIndex(step);
        int lineSpacing = step - 3;
        String text = String.valueOf(lineSpacing);
        if (step > 3) {
            text = "+" + text;
        }
        mTvLineSpacing.setText(text);
    }

    /**
     * Moves the font step by one within 0 to 8 and writes it at once, e.g. step 4 plus one gives
     * 5, then 62.5, then progress 62. Setting progress from code passes fromUser as false, so
     * onProgressChanged returns early and no throttled write repeats the change.
     */
    private void changeFontSize(boolean incr) {
        int step = ReadingConfig.getInstance().getFontSizeIndex();
        if (incr) {
            step += 1;
        } else {
            step -= 1;
        }
        if (step > 8 || step < 0) {
            return;
        }
        ReadingConfig.getInstance().setFontSizeIndex(step);
        float val = stepToPercent(step);
        mSbFont.setProgress((int) val);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if (seekBar == mSbBrightness) {
            int brightness = ReadingConfig.getInstance().setBrightness(progress);
            if (!ReadingConfig.getInstance().isBrightnessFollowSystem()) {
                setWindowBrightness(brightness);
            }
        } else {
            // Only user drags change the font size here, so setProgress calls made in code do not
            // trigger a config write.
            if (!fromUser) {
                return;
            }
            // Each drag change disposes the previous stream, so only the latest progress value is
            // written.
            if (sliderDisposable != null) {
                sliderDisposable.dispose();
            }
            // The source emits once and never completes, so throttleLast holds that emission until
            // its one-second window closes. The config write therefore lands about a second after
            // the last drag change, on the main thread.
            sliderDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    emitter.onNext(true);
                }
            }).throttleLast(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            applyFontStep((Boolean) o);
                        }

                        public void applyFontStep(Boolean o) throws Exception {
                            // The emitted Boolean is ignored; the step comes from the progress
                            // value captured when this stream was created.
                            int step = percentToFontStep(progress);
                            ReadingConfig.getInstance().setFontSizeIndex(step);
                        }
                    });
        }
    }

    /**
     * Slider values from 0 to 100 are scaled to the 0 to 1 range used by screenBrightness, e.g. 60
     * gives 0.6. The -1 from updateBrightnessViews is passed unchanged, which
     * WindowManager.LayoutParams treats as no override, so the window uses the system brightness.
     */
    private void setWindowBrightness(float value) {
        if (value > 0) {
            value /= 100;
        }
        // Only an Activity context has a window to change, and the attributes are written back
        // only when the value actually differs.
        if (getContext() instanceof Activity) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes.screenBrightness != value) {
                attributes.screenBrightness = value;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching the font slider changes nothing here; only a drag on the brightness slider
        // while it follows the system switches it to manual.
        boolean followSystem = ReadingConfig.getInstance().isBrightnessFollowSystem();
        if (seekBar == mSbBrightness && followSystem) {
            //只要试图改变亮度,就设置成不跟随系统的模式
            //想让亮度恢复跟随系统,点击跟随系统按钮即可
            ReadingConfig.getInstance().setBrightnessFollowSystem(false);
            updateBrightnessViews();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the font slider snaps to the nearest step, e.g. 30 becomes step 2 and then
        // progress 25. That setProgress comes from code, so it does not start another throttled
        // write.
        if (seekBar == mSbBrightness) {
            StatsUtils.trackReaderEvent("drag_progress_change_brightness");
        } else {
            float val = stepToPercent(percentToFontStep(seekBar.getProgress()));
            seekBar.setProgress((int) val);
        }
    }

    /**
     * Following the system sets the window override to -1. Otherwise the slider and the window are
     * set again from the stored brightness, and if the slider value changes, this also runs the
     * brightness branch of onProgressChanged.
     */
    public void updateBrightnessViews() {
        boolean followSystem = ReadingConfig.getInstance().isBrightnessFollowSystem();
        mIvBrightnessFollowSystem.setImageResource(followSystem ? R.drawable.zx_ic_reader_menu_setting_follow_checked : getCheckBoxDefaultIcon());
        if (followSystem) {
            setWindowBrightness(-1);
        } else {
            int brightness = ReadingConfig.getInstance().getBrightness();
            mSbBrightness.setProgress(brightness);
            setWindowBrightness(brightness);
        }
    }

    /**
     * The unchecked follow-system icon comes from the current theme, so it matches the panel
     * colours.
     */
    private int getCheckBoxDefaultIcon() {
        return ReadingConfig.getInstance().getTheme().getFollowIconRes();
    }

    /**
     * Reads the current theme again and recolours every themed view. It ends by reapplying
     * brightness and rebuilding the font list, so each call also resets the window brightness and
     * re-registers the download listeners.
     */
    public void refreshThemeColors() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        mTvBrightnessFollowSystem.setTextColor(theme.getBorderAlpha51());
        mTvFontSystem.setTextColor(theme.getBorderAlpha51());
        mTvMoreSetting.setTextColor(theme.getHighlightColor());
        mTvLineSpacing.setTextColor(theme.getHighlightColor());
        mTvLineSpaceDesc.setTextColor(theme.getSubtleTextColor());
        mFlLineSpaceDecr.setBackground(theme.getTextSettingDrawable());
        mFlLineSpaceIncr.setBackground(theme.getTextSettingDrawable());
        mLlFontSystem.setBackground(theme.getTextSettingDrawable());
        mLlBrightnessFollowSystem.setBackground(theme.getTextSettingDrawable());
        mTvLicense.setTextColor(theme.getSubtleTextColor());

        ImageUtils.setBackgroundTint(mIvBrightnessSmall, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvBrightnessLarge, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvFontSizeDecrease, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvFontSizeIncrease, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvFontMore, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvLineSpacingIncrease, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvLineSpacingDecrease, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mivFontSeekBarBg, theme.getTextColor());
        ImageUtils.setBackgroundTint(mIvFontSettingQuit, theme.getToolbarColor());

        // The old drawable's bounds are copied to the new drawable so the progress bar draws at
        // the same size right away, instead of waiting for the next layout.
        Rect bounds = mSbBrightness.getProgressDrawable().getBounds();
        mSbBrightness.setProgressDrawable(ResourceUtil.getDrawable(theme.getSeekBarProgressRes()));
        mSbBrightness.getProgressDrawable().setBounds(bounds);
        updateBrightnessViews();

        setBackgroundColor(theme.getTitleColor());

        refreshFontList();
    }

    /**
     * The first matching instanceof wins, so if one theme class extends another, the subclass must
     * be tested earlier. A theme that matches no branch leaves no button checked.
     */
    private void checkCurrentTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        if (theme instanceof BlueSceneTheme) {
            mRgTheme.check(R.id.rb_theme_blue_paper);
        } else if (theme instanceof PinkSceneTheme) {
            mRgTheme.check(R.id.rb_theme_pink_paper);
        } else if (theme instanceof BrownPaperTheme) {
            mRgTheme.check(R.id.rb_theme_brown_paper);
        } else if (theme instanceof BlueTheme) {
            mRgTheme.check(R.id.rb_theme_blue);
        } else if (theme instanceof PinkTheme) {
            mRgTheme.check(R.id.rb_theme_pink);
        } else if (theme instanceof YellowTheme) {
            mRgTheme.check(R.id.rb_theme_yellow);
        } else if (theme instanceof GreenTheme) {
            mRgTheme.check(R.id.rb_theme_green);
        } else if (theme instanceof NightTheme) {
            mRgTheme.check(R.id.rb_theme_dark);
        } else if (theme instanceof DayTheme) {
            mRgTheme.check(R.id.rb_theme_white);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps the checked radio id to a theme. Any other id falls through to NIGHT, including the
        // -1 RadioGroup reports when its check is cleared. The white button maps to DAY and the
        // dark button to DARK.
        ThemeEnum theme;
        if (i == R.id.rb_theme_brown_paper) {
            theme = ThemeEnum.BROWN_PAPER;
        } else if (i == R.id.rb_theme_yellow) {
            theme = ThemeEnum.YELLOW;
        } else if (i == R.id.rb_theme_pink) {
            theme = ThemeEnum.PINK;
        } else if (i == R.id.rb_theme_green) {
            theme = ThemeEnum.GREEN;
        } else if (i == R.id.rb_theme_white) {
            theme = ThemeEnum.DAY;
        } else if (i == R.id.rb_theme_dark) {
            theme = ThemeEnum.DARK;
        } else if (i == R.id.rb_theme_blue) {
            theme = ThemeEnum.BLUE;
        } else if (i == R.id.rb_theme_blue_paper) {
            theme = ThemeEnum.BLUE_SCENE;
        } else if (i == R.id.rb_theme_pink_paper) {
            theme = ThemeEnum.PINK_SCENE;
        } else {
            theme = ThemeEnum.NIGHT;
        }
        //统计主题切换
        Map<String, String> map = new HashMap<>();
        map.put("special_theme", theme.toString());
        StatsUtils.trackReaderEventWithProps("click_change_special_theme_in_reader_setting", map);
        // The stat is logged before the config starts the theme transition.
        ReadingConfig.getInstance().applyThemeTransition(theme);
    }


    @Override
    public void onFontProgress(String url, int progress) {
        Logger.d(tag, "onProgress: url = " + url);
        Integer position = downloadPositions.get(url);
        if (position != null) {
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFontLoaded(String url, FontInfo font) {
        Logger.d(tag, "onComplete: url = " + url);
        Integer position = downloadPositions.get(url);
        if (position != null) {
            BaseItem item = fontAdapter.getItem(position);
            if (item instanceof FontItem) {
                ((FontItem) item).font = font;
            }
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFontError(String url) {
        Logger.d(tag, "onError: url = " + url);
        // The toast is shown for every error, even when the URL has no row in this list.
        ToastUtil.show("网络错误", R.drawable.zx_ic_toast_error);
        Integer position = downloadPositions.get(url);
        if (position != null) {
            fontAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onClick(Action action, Object data, int pos) {
        switch (action) {
            case DOWNLOAD_FONT:
                if (data instanceof FontItem) {
                    FontItem font = (FontItem) data;
                    //统计字体下载
                    Map<String, String> map = new HashMap<>();
                    map.put("font_name", font.name);
                    StatsUtils.trackReaderEventWithProps("click_download_font", map);
                }
                break;
            case CHANGE_FONT:
                if (data instanceof FontItem) {
                    FontItem font = (FontItem) data;
                    //统计字体使用
                    Map<String, String> map = new HashMap<>();
                    map.put("font_name", font.name);
                    StatsUtils.trackReaderEventWithProps("click_to_use_font", map);
                }
                refreshFontList();
                break;
            default:
                break;
        }
    }
}
