/*
 * The main reader settings screen shows five rows: page animation, left-tap action, auto close,
 * progress display, and a switch for turning pages with the volume keys. Orientation and every
 * color follow the shared ReadingConfig, so the screen matches the reader. Rows are rebuilt from
 * ReadingConfig on each onResume, so a value changed in ReaderSettingsDetailActivity shows on
 * return. The four two-row entries open that detail screen with a type constant. The switch writes
 * the config directly and rebuilds the list.
 */
package com.lanrera.zxbook.reader.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettingsActivity extends SwipeBackActivity {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private ArchAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReaderSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opens in the same orientation as the reader, chosen before super.onCreate sets up the
        // screen.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isNightTheme() {
        // Night styling applies whenever the reader theme is not a light theme.
        return !ReadingConfig.getInstance().getTheme().isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_reader_settings_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Maps each item class this list uses to its layout and view holder in the shared
        // ItemRegistry, before the adapter is created.
        ItemRegistry.getInstance().register(TwoRowItem.class, R.layout.zx_reader_settings_two_row_item, TwoRowItemViewHolder.class);
        ItemRegistry.getInstance().register(SwitchItem.class, R.layout.zx_reader_settings_switch_item, SwitchItemViewHolder.class);
        ItemRegistry.getInstance().register(SelectItem.class, R.layout.zx_reader_settings_select_item, SelectItemViewHolder.class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ArchAdapter();
        mRecyclerView.setAdapter(adapter);

        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        // The root, the window background and the navigation bar all use the theme's title color;
        // the title text uses the border color.
        mLlRoot.setBackgroundColor(theme.getTitleColor());
        mTvTitle.setTextColor(theme.getBorderAlpha102());

        ImageUtils.setBackgroundTint(mIvBack, theme.getToolbarColor());

        Window window = getWindow();
        int bgColor = theme.getTitleColor();
        window.getDecorView().setBackgroundColor(bgColor);
        //设置底部虚拟键的颜色
        NavigationBarUtil.setNavigationBarColor(window, bgColor);
        // The icon flag is true only for DayTheme.
        NavigationBarUtil.setNavigationBarIconColor(window, theme instanceof DayTheme);

        mIvBack.setOnClickListener(this::onBackClick);
    }

    /**
     * Left empty because onResume fills the list, including on first start.
     */
    @Override
    public void initData() {

    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Clears the list and re-adds the five rows in a fixed order, each reading its current value
     * from ReadingConfig. The whole list is replaced, so a full data-set notification follows.
     */
    private void refreshItems() {
        adapter.clearItems();

        TwoRowItem animationItem = new TwoRowItem();
        animationItem.setTitle(getString(R.string.zx_reader_click_page_animation));
        animationItem.setDesc(getAnimationText());
        animationItem.setListener(this::onAnimationClick);
        adapter.addItem(animationItem);

        TwoRowItem actionItem = new TwoRowItem();
        actionItem.setTitle(getString(R.string.zx_reader_click_left));
        actionItem.setDesc(getLeftActionText());
        actionItem.setListener(this::onLeftActionClick);
        adapter.addItem(actionItem);

        TwoRowItem autoCloseItem = new TwoRowItem();
        autoCloseItem.setTitle(getString(R.string.zx_reader_auto_close));
        autoCloseItem.setDesc(ReadingConfig.getInstance().getAutoCloseLabel());
        autoCloseItem.setListener(this::onAutoCloseClick);
        adapter.addItem(autoCloseItem);

        TwoRowItem progressItem = new TwoRowItem();
        progressItem.setTitle(getString(R.string.zx_reader_click_progress));
        progressItem.setDesc(getProgressText());
        progressItem.setListener(this::onProgressClick);
        adapter.addItem(progressItem);

        SwitchItem volumeItem = new SwitchItem();
        volumeItem.setTitle(getString(R.string.zx_reader_volume_turn_page));
        volumeItem.setChecked(ReadingConfig.getInstance().isVolumeTurnPage());
        volumeItem.setListener(this::onVolumeClick);
        adapter.addItem(volumeItem);

        adapter.notifyDataSetChanged();
    }

    private void onAnimationClick(View view) {
        openDetail(ReaderSettingsDetailActivity.TYPE_ANIMATION);
    }

    private void onLeftActionClick(View view) {
        openDetail(ReaderSettingsDetailActivity.TYPE_LEFT_PAGE_ACTION);
    }

    private void onAutoCloseClick(View view) {
        openDetail(ReaderSettingsDetailActivity.TYPE_AUTO_CLOSE);
    }

    private void onProgressClick(View view) {
        openDetail(ReaderSettingsDetailActivity.TYPE_READING_PROGRESS);
    }

    /**
     * Flips the stored flag. For example, if it was off it becomes on, and the stats event carries
     * volume_state "on". The list is then rebuilt so the switch shows the stored value.
     */
    private void onVolumeClick(View view) {
        boolean volumeTurnPage = ReadingConfig.getInstance().isVolumeTurnPage();
        ReadingConfig.getInstance().setVolumeTurnPage(!volumeTurnPage);
        Map<String, String> properties = new HashMap<>();
        properties.put("volume_state", !volumeTurnPage ? "on" : "off");
        StatsUtils.trackReaderEventWithProps("click_to_change_volume_state", properties);
        refreshItems();
    }

    /**
     * The default label sits with NONE, so any unlisted animation value reads as none.
     */
    private String getAnimationText() {
        Animation animation = ReadingConfig.getInstance().getAnimation();
        switch (animation) {
            default:
            case NONE:
                return ResourceUtil.getString2(R.string.zx_reader_animation_none);
            case SLIDE:
                return ResourceUtil.getString2(R.string.zx_reader_animation_slide);
            case UPDOWN:
                return ResourceUtil.getString2(R.string.zx_reader_animation_up_down);
            case SIMULATION:
                return ResourceUtil.getString2(R.string.zx_reader_animation_simulation);
        }
    }

    /**
     * Any unlisted progress mode reads as the chapter and page label.
     */
    private String getProgressText() {
        ReadingProgress readingProgress = ReadingConfig.getInstance().getReadingProgress();
        switch (readingProgress) {
            default:
            case CHAPTER_PAGE:
                return ResourceUtil.getString2(R.string.zx_reader_reading_progress_chapter_page);
            case PERCENT:
                return ResourceUtil.getString2(R.string.zx_reader_reading_progress_percent);
        }
    }

    @Override
    protected void onResume() {
        // Rebuilding on every resume picks up changes made on the detail screen.
        super.onResume();
        refreshItems();
    }

    private void openDetail(int type) {
        ReaderSettingsDetailActivity.start(this, type);
    }

    /**
     * Each label comes from the boolean left-tap setting.
     */
    private String getLeftActionText() {
        if (ReadingConfig.getInstance().isClickLeftToTurnPageBack()) {
            return getString(R.string.zx_reader_turn_page_back);
        } else {
            return getString(R.string.zx_reader_turn_page_forward);
        }
    }
}
