/*
 * Tab whose selection animation slides the selected icon down into place. The animator runs from 0
 * to 1 over 300 ms, and each frame sets the translation to fraction times the icon's height minus
 * that height. The icon therefore starts one full height above its place and ends with no offset.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;

public class BookShelfTab extends TabItem {

    private ValueAnimator iconAnimator;

    public BookShelfTab(View tabView) {
        super(tabView);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.zx_tab_book_shelf_p1;
    }

    @Override
    protected void styleIcon(ImageView icon) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)icon.getLayoutParams();
        layoutParams.leftMargin += DeviceUtils.dip2px(AppUtils.getContext(),14);
        layoutParams.topMargin += DeviceUtils.dip2px(AppUtils.getContext(),3);
        icon.setLayoutParams(layoutParams);
    }

    @Override
    protected void initAnimations() {
        iconAnimator = ValueAnimator.ofFloat(0,1);
        iconAnimator.setDuration(300);
        iconAnimator.addUpdateListener(valueAnimator -> this.onBounceScale(valueAnimator));
    }

    private void onBounceScale(ValueAnimator valueAnimator) {
        // The height is read on every frame. For example, a height of 48 at fraction 0.25 gives a
        // translation of -36.
        float width = selectedIcon.getHeight();
        float fraction = (Float) valueAnimator.getAnimatedValue();
        selectedIcon.setTranslationY(width*fraction - width);
    }

    @Override
    protected void playAnimation() {
        iconAnimator.start();
    }
}
