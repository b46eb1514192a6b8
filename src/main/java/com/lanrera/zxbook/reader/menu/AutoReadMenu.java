/*
 * Renders the auto-read control panel and keeps it in step with the ReadingConfig singleton.
 * Button clicks and finished seek-bar drags write to that config. Between attach and detach the
 * view is registered as an auto-read listener, so speed changes made elsewhere move the seek bar.
 * ButterKnife fills in the child views during construction, and every later method relies on them
 * being non-null. Theme colors and the highlighted animation come from the config through
 * applyPadding, which construction runs once and which is public so it can be run again.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.AutoAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

public class AutoReadMenu extends OrientationLinearLayout implements SeekBar.OnSeekBarChangeListener, ReadingConfig.AutoReadListener {
    private ReaderController reader;

    @BindView(R.id.tv_quit) TextView mTvQuit;
    @BindView(R.id.tv_slow) TextView mTvSlow;
    @BindView(R.id.tv_quick) TextView mTvQuick;
    @BindView(R.id.sb_speed) SeekBar mSbSpeed;
    @BindView(R.id.tv_cover) TextView mTvCover;
    @BindView(R.id.tv_move) TextView mTvMove;

    public AutoReadMenu(Context context) {
        super(context);
        initView(context);
    }

    public AutoReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters: the layout is inflated into this view first, then ButterKnife.bind finds the
     * children. Only after that can the seek-bar listener and the theme styling touch mSbSpeed and
     * the text views, which are null before binding. setClickable(true) makes this panel consume
     * touches instead of letting them reach views behind it.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.zx_reader_settings_auto_read, this);
        ButterKnife.bind(this);
        mSbSpeed.setOnSeekBarChangeListener(this);
        applyPadding();
    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @OnClick({R.id.tv_quit, R.id.tv_cover, R.id.tv_move})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Quit only turns auto reading off in the config; nothing in this view hides the
            // panel.
            case R.id.tv_quit:
                ReadingConfig.getInstance().setAutoRead(false);
                break;
            case R.id.tv_cover:
                // restart auto reading with the chosen animation
                ReadingConfig.getInstance().setAutoRead(false);
                ReadingConfig.getInstance().setAutoAnimation(AutoAnimation.COVER);
                ReadingConfig.getInstance().setAutoRead(true);
                break;
            case R.id.tv_move:
                ReadingConfig.getInstance().setAutoRead(false);
                ReadingConfig.getInstance().setAutoAnimation(AutoAnimation.MOVE);
                ReadingConfig.getInstance().setAutoRead(true);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Speed is written once, when the drag ends, so a drag produces a single config update. The
     * setProgress calls in onAttachedToWindow and onAutoReadChanged end no touch, so they cannot
     * loop back into the config.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ReadingConfig.getInstance().setAutoReadSpeed(seekBar.getProgress());
    }

    /**
     * Restyles the panel from the current theme: label colors, seek-bar track, the two animation
     * buttons and the background. Both buttons are first reset to unselected and dim. Then the one
     * matching the configured animation is selected and given the theme color; any other animation
     * value leaves both dim.
     */
    public void applyPadding() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();

        mTvSlow.setTextColor(theme.getBorderAlpha102());
        mTvQuick.setTextColor(theme.getBorderAlpha102());

        // The old track bounds are saved and copied onto the replacement drawable, so the new one
        // takes the same size and position as the one it replaces.
        Rect bounds = mSbSpeed.getProgressDrawable().getBounds();
        mSbSpeed.setProgressDrawable(ResourceUtil.getDrawable(theme.getSeekBarProgressRes()));
        mSbSpeed.getProgressDrawable().setBounds(bounds);

        // A DayTheme picks the day rectangle; every other theme gets the night one.
        int resId = theme instanceof DayTheme ? R.drawable.zx_reader_animation_bg_rectangle_day :
                R.drawable.zx_reader_animation_bg_rectangle_night;
        mTvCover.setBackgroundResource(resId);
        mTvCover.setTextColor(theme.getBorderAlpha51());
        mTvCover.setSelected(false);
        mTvMove.setBackgroundResource(resId);
        mTvMove.setTextColor(theme.getBorderAlpha51());
        mTvMove.setSelected(false);
        AutoAnimation anim = ReadingConfig.getInstance().getAutoAnimation();
        switch (anim) {
            case COVER:
                mTvCover.setSelected(true);
                mTvCover.setTextColor(theme.getThemeColor());
                break;
            case MOVE:
                mTvMove.setSelected(true);
                mTvMove.setTextColor(theme.getThemeColor());
                break;
        }

        setBackgroundColor(theme.getTitleColor());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ReadingConfig.getInstance().removeOnAutoReadChangedListener(this);
    }

    /**
     * The seek bar is synced from the config before registering, so it shows the stored speed even
     * if no change event arrives. Detach removes the listener so the singleton stops holding this
     * view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mSbSpeed.setProgress(ReadingConfig.getInstance().getAutoReadSpeed());
        ReadingConfig.getInstance().addOnAutoReadChangedListener(this);
    }

    @Override
    public void onAutoReadChanged(boolean isAutoRead, int autoReadSpeed) {
        // mSbSpeed is null once the bindings are cleared, so a callback arriving after that is
        // skipped.
        if (mSbSpeed != null) {
            mSbSpeed.setProgress(autoReadSpeed);
        }
    }
}
