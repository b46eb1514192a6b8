/*
 * Selected-state art for the welfare tab, using both overlay icons centered horizontally, the
 * first 3dp down and the second 12dp down. playAnimation starts two things at once. One is a
 * horizontal pulse of the first overlay: it widens to 1.2 over 100ms, then chains into a 200ms
 * return to 1. The other is a 200ms reveal of the second overlay, whose height grows to 10dp.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;

public class WelfareTabItem extends TabItem {

    private int slideDistance;

    private ValueAnimator growAnimator;
    private ValueAnimator shrinkAnimator;

    private ValueAnimator slideAnimator;

    public WelfareTabItem(View item) {
        super(item);
        // Pixel height the second overlay reaches at the end of the reveal, converted from 10dp
        // once.
        slideDistance = DeviceUtils.dip2px(AppUtils.getContext(), 10);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.zx_tab_welfare_p1;
    }

    @Override
    protected void styleIcon(ImageView icon) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) icon.getLayoutParams();
        params.topMargin += DeviceUtils.dip2px(AppUtils.getContext(), 3);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(params);
    }

    @Override
    protected void initAnimations() {
        growAnimator = ValueAnimator.ofFloat(1f, 1.2f);
        growAnimator.setDuration(100);
        growAnimator.addUpdateListener(animation -> onGrowUpdate(animation));
        growAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // shrinkAnimator is read when the grow ends, not when this listener is built, so
                // assigning it below still works.
                shrinkAnimator.start();
            }
        });

        shrinkAnimator = ValueAnimator.ofFloat(1.2f, 1f);
        shrinkAnimator.setDuration(200);
        shrinkAnimator.addUpdateListener(animation -> onShrinkUpdate(animation));
    }

    private void onGrowUpdate(ValueAnimator animation) {
        onBounceScale(animation);
    }

    private void onShrinkUpdate(ValueAnimator animation) {
        onBounceScale(animation);
    }

    private void onBounceScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        selectedIcon.setScaleX(value);
    }

    @Override
    protected void playAnimation() {
        growAnimator.start();
        slideAnimator.start();
    }

    @Override
    protected int getSecondaryIconRes() {
        return R.drawable.zx_tab_welfare_p2;
    }

    @Override
    protected void styleSecondaryIcon(ImageView secondaryIcon) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) secondaryIcon.getLayoutParams();
        params.topMargin += DeviceUtils.dip2px(AppUtils.getContext(), 12);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        secondaryIcon.setLayoutParams(params);
    }

    @Override
    protected void onBindExtra() {
        // Built here rather than in initAnimations; refreshViews calls this hook after
        // initAnimations, so the animator exists only after bind.
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(animation -> onSettleScale(animation));
    }

    private void onSettleScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Bottom is set from the current top, so the view's height equals value times
        // slideDistance: with 30px and value 0.5 it is 15px tall.
        secondaryIcon.setBottom((int) (secondaryIcon.getTop() + value * slideDistance));
    }
}
