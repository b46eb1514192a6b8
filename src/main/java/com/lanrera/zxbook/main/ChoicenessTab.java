/*
 * Tab whose selection animation turns the centered selected icon. Over 300 ms the rotation goes
 * from 0 to 72 degrees and stays there when done; each start begins again from 0.
 */
package com.lanrera.zxbook.main;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class ChoicenessTab extends TabItem {

    private ValueAnimator rotateAnimator;

    public ChoicenessTab(View tabView) {
        super(tabView);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.zx_tab_choiceness_p1;
    }

    @Override
    protected void styleIcon(ImageView icon) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // Centering the icon keeps it in place while it rotates about its own center.
        layoutParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(layoutParams);
    }

    @Override
    protected void initAnimations() {
        rotateAnimator = ValueAnimator.ofFloat(0,1);
        rotateAnimator.setDuration(300);
        rotateAnimator.addUpdateListener(valueAnimator -> this.onBounceScale(valueAnimator));
    }

    private void onBounceScale(ValueAnimator valueAnimator) {
        float fraction = (Float) valueAnimator.getAnimatedValue();
        // Fraction 0.5 gives 36 degrees.
        float rotation = 72*fraction;
        selectedIcon.setRotation(rotation);
    }

    @Override
    protected void playAnimation() {
        rotateAnimator.start();
    }
}
