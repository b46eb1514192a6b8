/*
 * Overlay for a hybrid web page that switches between a loading area with an animated WebP and a
 * state area with an icon and message. The constructor inflates the layout and loads the WebP
 * once; onLoading shows the loading area and starts the animation, while onFail and onNoNetwork
 * hide it, stop the animation and show the same error icon and network message. onEmpty changes
 * nothing, so whichever area was last shown stays.
 */
package com.lanrera.zxbook.hybrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.hybrid.HybridExtraView;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

public class ZXHybridExtraView extends HybridExtraView {
    private final LinearLayout loadingLayout;
    private final LinearLayout stateLayout;
    private final WebPImageView loadingImage;
    private final ImageView stateImage;
    private final TextView stateText;

    public ZXHybridExtraView(Context context) {
        super(context);
        //初始化布局
        addView(LayoutInflater.from(context).inflate(R.layout.zx_hybrid_extra_layout, this, false));
        loadingLayout = findViewById(R.id.ll_loading);
        stateLayout = findViewById(R.id.ll_state);
        loadingImage = findViewById(R.id.wiv_loading);
        stateImage = findViewById(R.id.iv_state);
        stateText = findViewById(R.id.tv_state);

        //初始化加载webp
        ImageUtils.loadWebpResource(loadingImage, R.drawable.zx_loading_webp, false);
    }

    @Override
    public void onLoading() {
        loadingLayout.setVisibility(VISIBLE);
        stateLayout.setVisibility(GONE);
        // The loading message reuses stateText, set visible here.
        stateText.setVisibility(VISIBLE);

        ImageUtils.startWebp(loadingImage);

        stateText.setText(R.string.zx_loading_to_load);
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onFail() {
        loadingLayout.setVisibility(GONE);

        stateLayout.setVisibility(VISIBLE);
        // The animation is stopped whenever the loading area is hidden, so it does not keep
        // running behind the error state.
        ImageUtils.stopWebp(loadingImage);
        stateImage.setImageResource(R.drawable.zx_icon_error_view);
        stateText.setText(R.string.zx_network_exception);
    }

    @Override
    public void onNoNetwork() {
        loadingLayout.setVisibility(GONE);

        ImageUtils.stopWebp(loadingImage);

        stateLayout.setVisibility(VISIBLE);
        stateImage.setImageResource(R.drawable.zx_icon_error_view);
        stateText.setText(R.string.zx_network_exception);
    }
}
