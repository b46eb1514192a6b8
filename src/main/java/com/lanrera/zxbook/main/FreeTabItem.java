/*
 * Selected-state art for the free tab: it supplies the overlay drawable and nudges that overlay
 * 9dp down and 2dp right. When TabItem triggers playAnimation, two animators run in parallel: one
 * slides the overlay's left edge by 20dp and one squashes its height from 1.2 back to 1.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;

public class FreeTabItem extends TabItem {

    /**
     * Distance in pixels, converted from 20dp once in the constructor, that the slide animation
     * adds to the overlay's left edge by its end.
     */
    private int slideDistance;

    private ValueAnimator scaleAnimator;
    private ValueAnimator slideAnimator;

    public FreeTabItem(View item) {
        super(item);
        slideDistance = DeviceUtils.dip2px(AppUtils.getContext(), 20);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.zx_tab_free_p1;
    }

    @Override
    protected void styleIcon(ImageView icon) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        params.topMargin += DeviceUtils.dip2px(AppUtils.getContext(), 9);
        params.leftMargin += DeviceUtils.dip2px(AppUtils.getContext(), 2);
        icon.setLayoutParams(params);
    }

    @Override
    protected void initAnimations() {
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(300);
        slideAnimator.addUpdateListener(animation -> onSettleScale(animation));

        scaleAnimator = ValueAnimator.ofFloat(1.2f, 1f);
        scaleAnimator.setDuration(200);
        scaleAnimator.addUpdateListener(animation -> onBounceScale(animation));
    }

    private void onSettleScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) selectedIcon.getLayoutParams();
        int left = params.leftMargin + selectedIcon.getPaddingLeft();
        // The left edge is recomputed from margin plus padding on each frame, not accumulated, so
        // with slideDistance 40px at value 0.5 it sits 20px past that base.
        selectedIcon.setLeft((int) (left + slideDistance * value));
    }

    private void onBounceScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        selectedIcon.setScaleY(value);
    }

    @Override
    protected void playAnimation() {
        slideAnimator.start();
        scaleAnimator.start();
    }
}
