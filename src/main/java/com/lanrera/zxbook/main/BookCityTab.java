/*
 * Tab whose selection animation plays two width reveals in sequence. playAnimation collapses the
 * secondary icon to zero width and starts the expand animator, which widens the selected icon;
 * when that ends, it starts the collapse animator, which widens the secondary icon. Both animators
 * set an icon's right edge directly, from its left padding plus a fixed 6dp offset.
 * collapseAnimator is created in onBindExtra and used by the expand animator's end listener, so
 * onBindExtra must have run before an expand animation finishes.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;

public class BookCityTab extends TabItem {

    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Widths in pixels that the two icons reach at the end of their animations, converted from
     * 10dp and 6dp once when the tab is built.
     */
    private int expandWidth = DeviceUtils.dip2px(AppUtils.getContext(), 10);
    private int collapseWidth = DeviceUtils.dip2px(AppUtils.getContext(), 6);

    public BookCityTab(View tabView) {
        super(tabView);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.zx_tab_book_city_p2;
    }

    @Override
    protected void styleIcon(ImageView selectedIcon) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) selectedIcon.getLayoutParams();
        layoutParams.topMargin+= DeviceUtils.dip2px(AppUtils.getContext(),12);
        // Both icons get the same 6dp left offset that the animators add to the left padding.
        layoutParams.leftMargin += refreshViews();
        selectedIcon.setLayoutParams(layoutParams);
    }

    private int refreshViews() {
        return DeviceUtils.dip2px(AppUtils.getContext(),6);
    }

    @Override
    protected void initAnimations() {
        // Duration in milliseconds.
        int secondary2NormalDis = 100;
        expandAnimator = ValueAnimator.ofFloat(0,1);
        expandAnimator.setDuration(secondary2NormalDis);
        expandAnimator.addUpdateListener(valueAnimator -> this.onSettleScale(valueAnimator));
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collapseAnimator.start();
            }
        });
    }

    private void onSettleScale(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        int left = selectedIcon.getPaddingLeft() + refreshViews();
        // The right edge moves from left to left plus 10dp, so at fraction 0.5 the icon spans left
        // plus 5dp. Bounds set this way hold only until the next layout pass.
        selectedIcon.setRight((int) (left + expandWidth*fraction));
    }

    @Override
    protected void playAnimation() {
        expandAnimator.start();
        // Setting right equal to left gives the secondary icon zero width, so it stays hidden
        // while the first reveal runs.
        secondaryIcon.setRight(secondaryIcon.getLeft());
    }

    @Override
    protected int getSecondaryIconRes() {
        return R.drawable.zx_tab_book_city_p1;
    }

    @Override
    protected void styleSecondaryIcon(ImageView secondaryIcon) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) secondaryIcon.getLayoutParams();
        layoutParams.topMargin+=DeviceUtils.dip2px(AppUtils.getContext(),16);
        layoutParams.leftMargin += refreshViews();
        secondaryIcon.setLayoutParams(layoutParams);
    }

    @Override
    protected void onBindExtra() {
        collapseAnimator = ValueAnimator.ofFloat(0,1);
        collapseAnimator.setDuration(100);
        collapseAnimator.addUpdateListener(valueAnimator -> this.onBounceScale(valueAnimator));
    }

    private void onBounceScale(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        int left = secondaryIcon.getPaddingLeft() + refreshViews();
        // The same reveal for the secondary icon over 6dp, for example left plus 3dp at fraction
        // 0.5.
        secondaryIcon.setRight((int) (left + collapseWidth * fraction));
    }
}
