/*
 * Shows a single-choice list for one reader setting, chosen by the "type" extra: auto-close
 * duration, left-tap action, page animation, or progress display. Each SelectItem row is marked
 * selected when its value equals the current value in ReadingConfig. A tap writes the new value to
 * ReadingConfig, logs a stats event, and reloads the same list so the selection moves. initData
 * fills the list and sets the title to match the type. The screen reuses the main settings layout.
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
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.AutoCloseDuration;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;

public class ReaderSettingsDetailActivity extends SwipeBackActivity {
    /**
     * These values are sent as the "type" extra by start and read back in initData.
     */
    public static final int TYPE_AUTO_CLOSE = 1;
    public static final int TYPE_LEFT_PAGE_ACTION = 2;
    public static final int TYPE_ANIMATION = 3;
    public static final int TYPE_READING_PROGRESS = 4;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private ArchAdapter adapter;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ReaderSettingsDetailActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Night styling applies whenever the reader theme is not a light theme.
     */
    @Override
    protected boolean isNightTheme() {
        return !ReadingConfig.getInstance().getTheme().isLightTheme();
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
    protected int getLayoutId() {
        return R.layout.zx_reader_settings_activity;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new ArchAdapter();
        mRecyclerView.setAdapter(adapter);

        // The root, the window background and the navigation bar use the theme's title color; the
        // title text uses the border color.
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        mLlRoot.setBackgroundColor(theme.getTitleColor());
        mTvTitle.setTextColor(theme.getBorderAlpha102());

        ImageUtils.setBackgroundTint(mIvBack, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(mIvBack, theme.getToolbarColor());

        Window window = getWindow();
        int bgColor = theme.getTitleColor();
        window.getDecorView().setBackgroundColor(bgColor);
        //设置底部虚拟键的颜色
        NavigationBarUtil.setNavigationBarColor(window, bgColor);
        NavigationBarUtil.setNavigationBarIconColor(window, theme instanceof DayTheme);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra falls back to 1, the auto-close list. Any value outside 1 to 4 matches
        // no case, so the list stays empty and the title is not set.
        int type = getIntent().getIntExtra("type", 1);
        switch (type) {
            case TYPE_AUTO_CLOSE:
                loadAutoCloseItems();
                mTvTitle.setText(ResourceUtil.getString2(R.string.zx_reader_auto_close));
                break;
            case TYPE_LEFT_PAGE_ACTION:
                loadLeftActionItems();
                mTvTitle.setText(ResourceUtil.getString2(R.string.zx_reader_click_left));
                break;
            case TYPE_ANIMATION:
                loadAnimationItems();
                mTvTitle.setText(ResourceUtil.getString2(R.string.zx_reader_click_page_animation));
                break;
            case TYPE_READING_PROGRESS:
                loadProgressItems();
                mTvTitle.setText(ResourceUtil.getString2(R.string.zx_reader_click_progress));
                break;
        }
    }

    /**
     * Rows appear as chapter and page first, then percent.
     */
    private void loadProgressItems() {
        adapter.clearItems();
        adapter.addItem(createProgressItem(ReadingProgress.CHAPTER_PAGE));
        adapter.addItem(createProgressItem(ReadingProgress.PERCENT));
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows appear in the order slide, up-down, simulation, none, not in the order the labels are
     * checked below.
     */
    private void loadAnimationItems() {
        adapter.clearItems();
        adapter.addItem(createAnimationItem(Animation.SLIDE));
        adapter.addItem(createAnimationItem(Animation.UPDOWN));
        adapter.addItem(createAnimationItem(Animation.SIMULATION));
        adapter.addItem(createAnimationItem(Animation.NONE));
        adapter.notifyDataSetChanged();
    }

    private void loadLeftActionItems() {
        adapter.clearItems();

        // One boolean drives both rows, so exactly one of them is shown as selected.
        boolean selected = ReadingConfig.getInstance().isClickLeftToTurnPageBack();

        SelectItem backItem = new SelectItem();
        backItem.setText(getString(R.string.zx_reader_turn_page_back));
        backItem.setSelected(selected);
        backItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(true);
                // Reloads after writing the new value, so the rebuilt rows read the new selection.
                loadLeftActionItems();

                logClick("click_left_action_in_reader", getString(R.string.zx_reader_turn_page_back), "set_click_left_action");
            }
        });
        adapter.addItem(backItem);

        SelectItem forwordItem = new SelectItem();
        forwordItem.setText(getString(R.string.zx_reader_turn_page_forward));
        forwordItem.setSelected(!selected);
        forwordItem.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setClickLeftToTurnPageBack(false);
                loadLeftActionItems();

                logClick("click_left_action_in_reader", getString(R.string.zx_reader_turn_page_forward), "set_click_left_action");
            }
        });
        adapter.addItem(forwordItem);

        adapter.notifyDataSetChanged();
    }

    /**
     * The page argument is the tracked event name, and eventName becomes the single property key.
     * For example, choosing percent tracks "set_page_reading_progress" with the property
     * "click_set_reading_progress" set to "PERCENT".
     */
    private void logClick(String eventName, String label, String page) {
        Map<String, String> properties = new HashMap<>();
        properties.put(eventName, label);
        StatsUtils.trackReaderEventWithProps(page, properties);
    }

    /**
     * Each row's hard-coded label is shown and is also sent as the stats label when that row is
     * tapped.
     */
    private void loadAutoCloseItems() {
        adapter.clearItems();
        adapter.addItem(createAutoCloseItem("5分钟", AutoCloseDuration.FIVE));
        adapter.addItem(createAutoCloseItem("10分钟", AutoCloseDuration.TEN));
        adapter.addItem(createAutoCloseItem("15分钟", AutoCloseDuration.FIFTEEN));
        adapter.addItem(createAutoCloseItem("30分钟", AutoCloseDuration.THIRTY));
        adapter.addItem(createAutoCloseItem("60分钟", AutoCloseDuration.HOUR));
        adapter.addItem(createAutoCloseItem("常亮", AutoCloseDuration.ALWAYS));
        adapter.notifyDataSetChanged();
    }

    private SelectItem createProgressItem(ReadingProgress readingProgress) {
        SelectItem item = new SelectItem();
        // Only these two modes set a label; any other value leaves the text unset.
        switch (readingProgress) {
            case CHAPTER_PAGE:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_reading_progress_chapter_page));
                break;
            case PERCENT:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_reading_progress_percent));
                break;
        }
        // Enum constants are compared by identity; only the row matching the stored mode is
        // selected.
        item.setSelected(ReadingConfig.getInstance().getReadingProgress() == readingProgress);
        item.setListener(v -> onProgressSelected(readingProgress, v));
        return item;
    }

    private void onProgressSelected(ReadingProgress readingProgress, View v) {
        ReadingConfig.getInstance().setReadingProgress(readingProgress);
        // name() sends the constant name, e.g. "CHAPTER_PAGE", as the stats value.
        logClick("click_set_reading_progress", readingProgress.name(), "set_page_reading_progress");
        loadProgressItems();
    }

    private SelectItem createAnimationItem(Animation animation) {
        SelectItem item = new SelectItem();
        switch (animation) {
            case NONE:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_animation_none));
                break;
            case SLIDE:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_animation_slide));
                break;
            case UPDOWN:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_animation_up_down));
                break;
            case SIMULATION:
                item.setText(ResourceUtil.getString2(R.string.zx_reader_animation_simulation));
                break;
        }
        // Only the row matching the stored animation is selected; the click handler keeps this
        // row's animation.
        item.setSelected(ReadingConfig.getInstance().getAnimation() == animation);
        item.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAnimation(animation);
                logClick("click_set_page_turn_animation", animation.name(), "set_page_turn_animation");
                loadAnimationItems();
            }
        });
        return item;
    }

    /**
     * The parameter hour holds whichever duration this row stands for, not only the one-hour
     * value. The label s is used both for display and for stats.
     */
    private SelectItem createAutoCloseItem(String s, AutoCloseDuration hour) {
        SelectItem item = new SelectItem();
        item.setText(s);
        item.setSelected(ReadingConfig.getInstance().getAutoCloseDuration() == hour);
        item.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadingConfig.getInstance().setAutoCloseDuration(hour);
                // Reloads the list before logging, so the selection updates even if tracking
                // fails.
                loadAutoCloseItems();
                logClick("click_set_page_auto_close_duration", s, "set_page_auto_close_duration");
            }
        });
        return item;
    }
}
