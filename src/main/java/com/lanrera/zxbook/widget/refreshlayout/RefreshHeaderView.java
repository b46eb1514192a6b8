/*
 * Header drawn above the refreshing content: it inflates its layout, loads an animated WebP
 * spinner and switches between that spinner and a text tip. The spinner animates only between
 * startLoading and stopLoading. showLoading and showTip decide which of the two child views is
 * visible, and showTip also stops the animation. The tip colour can be switched between two
 * translucent shades.
 */
package com.lanrera.zxbook.widget.refreshlayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

public class RefreshHeaderView extends FrameLayout {
    private final WebPImageView loadingView;
    private final TextView tipView;

    public RefreshHeaderView(Context context) {
        super(context);
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes
        // this frame's only child.
        addView(LayoutInflater.from(context).inflate(R.layout.zx_refresh_header_layout, this, false));
        loadingView = (WebPImageView) findViewById(R.id.wiv_refresh_loading);
        tipView = (TextView) findViewById(R.id.tv_reshresh_tip);
        ImageUtils.loadWebpResource(loadingView, R.drawable.zx_loading_webp, false);
        // Marks the decoded WebP drawable visible without restarting it; the check skips any
        // drawable that did not load as a WebpDrawable.
        if (loadingView.getDrawable() != null && (loadingView.getDrawable() instanceof WebpDrawable)) {
            loadingView.getDrawable().setVisible(true, false);
        }
    }

    public void onPullProgress(float offset, float threshold, float maxOffset) {

    }

    public void onPullReady() {
    }

    public void startLoading() {
        ImageUtils.startWebp(loadingView);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
    }

    /**
     * Posts showTip to this view's message queue, so it runs on the UI thread after delay
     * milliseconds.
     */
    public void showTipDelayed(int delay, final String message) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showTip(message);
            }
        }, delay);
    }

    public void showTip(String message) {
        loadingView.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        stopLoading();
        // A null or empty message keeps the previous tip text and only swaps which view is shown.
        if (!TextUtils.isEmpty(message)) {
            tipView.setText(message);
        }
    }

    public void stopLoading() {
        ImageUtils.stopWebp(loadingView);
    }


    public void tintTipWhite() {
        if (tipView != null) {
            tipView.setTextColor(AppUtils.getColor(R.color.zx_color_white_40));
        }

    }

    public void tintTipBlack() {
        if (tipView != null) {
            tipView.setTextColor(AppUtils.getColor(R.color.zx_color_black_40));
        }
    }

}
