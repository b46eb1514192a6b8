/*
 * Top toolbar shown over the reader. It inflates its own layout, looks up the back, more,
 * download, title, sync, menu-text, gift and free-ad views, and tints them from the current
 * reading theme. The back button finishes the hosting Activity until a caller replaces its
 * listener. The optional buttons are revealed and wired only when a caller passes them a listener.
 * Sync state changes swap the sync icon and report whether the button is still shown.
 */
package com.lanrera.zxbook.reader;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;

public class ReaderTopBar extends RelativeLayout implements View.OnClickListener {

    private ImageView backButton;
    private ImageView moreButton;
    private ImageView downloadButton;
    private TextView titleText;
    private ImageView syncButton;
    private TextView menuText;
    private ImageView giftButton;
    private ImageView freeAdButton;

    public ReaderTopBar(Context context) {
        super(context);
        initViews(context);
    }

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors end up here. Every field must be looked up before applyTheme runs, because
     * it tints or colours each of them. The more button starts hidden and only showMore makes it
     * visible again.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.zx_reader_top_bar, this);
        backButton = findViewById(R.id.iv_back);
        moreButton = findViewById(R.id.iv_more);
        downloadButton = findViewById(R.id.iv_download);
        titleText = findViewById(R.id.tv_title);
        syncButton = findViewById(R.id.iv_sync);
        menuText = findViewById(R.id.iv_menu_text);
        giftButton = findViewById(R.id.iv_gift);
        freeAdButton = findViewById(R.id.iv_free_ad);

        backButton.setOnClickListener(this);
        moreButton.setVisibility(GONE);
        applyTheme();
    }

    /**
     * Public so callers can re-tint the bar after a theme change; it reads the theme singleton on
     * every call. Title and menu text take the theme's border colour with alpha, and the icon
     * buttons get the toolbar colour as a background tint. The gift button is not tinted here.
     */
    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        ImageUtils.setBackgroundTint(backButton, theme.getToolbarColor());
        titleText.setTextColor(theme.getBorderAlpha102());
        menuText.setTextColor(theme.getBorderAlpha102());
        ImageUtils.setBackgroundTint(moreButton, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(downloadButton, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(syncButton, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(freeAdButton, theme.getToolbarColor());
    }

    public void setTitleTextColor(int color) {
        titleText.setTextColor(color);
    }

    public void setMenuTextColor(int color) {
        menuText.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackClicked();
        }
    }

    /**
     * Finishes only when the view's context is an Activity; with any other context a back tap does
     * nothing.
     */
    private void onBackClicked() {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void showMore(OnClickListener listener) {
        moreButton.setVisibility(VISIBLE);
        moreButton.setOnClickListener(listener);
    }

    public void download(OnClickListener listener) {
        downloadButton.setVisibility(VISIBLE);
        downloadButton.setOnClickListener(listener);
    }

    /**
     * Replaces the listener set in initViews, so after this call a back tap no longer finishes the
     * Activity on its own.
     */
    public void setOnBackClickListener(OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    /**
     * The listener is attached even when hiding. A hidden view gets no clicks, so the listener
     * only matters once the button is shown again.
     */
    public void setFreeAdVisible(boolean visible, OnClickListener onClickListener) {
        freeAdButton.setVisibility(visible ? VISIBLE : GONE);
        freeAdButton.setOnClickListener(onClickListener);
    }

    /**
     * State 4 hides and disables the button and is the only case that returns false. State 1 shows
     * a tappable sync icon, re-applying the toolbar tint after the new background is set. States 2
     * and 3 show disabled syncing and synced icons without re-tinting and keep the previous
     * listener. Any other value, for example 0, changes nothing but still returns true.
     */
    public boolean updateSyncState(int state, final OnClickListener onClickListener) {
        if (state == 4) {
            syncButton.setEnabled(false);
            syncButton.setVisibility(GONE);
            return false;
        } else if (state == 1) {
            syncButton.setEnabled(true);
            syncButton.setVisibility(VISIBLE);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_sync));
            ImageUtils.setBackgroundTint(syncButton, ReadingConfig.getInstance().getTheme().getToolbarColor());
            syncButton.setOnClickListener(onClickListener);
        } else if (state == 2) {
            syncButton.setVisibility(VISIBLE);
            syncButton.setEnabled(false);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_syncing));
        } else if (state == 3) {
            syncButton.setVisibility(VISIBLE);
            syncButton.setEnabled(false);
            syncButton.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_synced));
        }
        return true;
    }

    /**
     * A non-null listener shows the gift button and dispatches a show_score_entrance_menu stats
     * event with extraParams on every call. A null listener hides the button and drops its
     * listener.
     */
    public void setScoreEntrance(OnClickListener listener, HashMap<String, String> extraParams) {
        if (listener != null) {
            StatsUtils.dispatchEvent("show_score_entrance_menu", "reader", extraParams);
            giftButton.setVisibility(VISIBLE);
            giftButton.setOnClickListener(listener);
        } else {
            giftButton.setVisibility(GONE);
            giftButton.setOnClickListener(null);
        }
    }

}
