/*
 * Base for one tab item: it finds the icon, label, two overlay icons and red dot in the item view,
 * and drives a shared select animation. bind loads the icon and title, then calls the subclass
 * hooks in a fixed order: overlay drawables, styleIcon, styleSecondaryIcon, initAnimations,
 * onBindExtra. Selecting starts a 100ms bounce of the icon container from 0.8 to 1.2. When it
 * ends, a 200ms settle returns it to 1 and, by default, the subclass's playAnimation runs. Red-dot
 * state arrives from RedPointManager and is filtered by the tab key.
 */
package com.lanrera.zxbook.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.RedPointManager;
import com.lanrera.zxbook.user.account.cash.CashManager;

public abstract class TabItem implements RedPointManager.RedPointListener {
    private ImageView iconView;
    private ViewGroup iconContainer;
    private TextView nameView;
    private View itemView;
    private ImageView redPointView;

    private ValueAnimator settleAnimator;
    private ValueAnimator bounceAnimator;
    protected ImageView selectedIcon;
    protected ImageView secondaryIcon;

    private String tabKey;

    public TabItem(View item) {
        itemView = item;
        iconView = (ImageView) item.findViewById(R.id.iv_icon);
        iconContainer = (ViewGroup) item.findViewById(R.id.fl_icon);
        selectedIcon = (ImageView) item.findViewById(R.id.iv_icon_pre1);
        secondaryIcon = (ImageView) item.findViewById(R.id.iv_icon_pre2);
        nameView = (TextView) item.findViewById(R.id.tv_name);
        redPointView = (ImageView) item.findViewById(R.id.iv_red_point);
        initAnimators();
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * bind must run before the first setSelected(true), because subclasses create the animators
     * that playAnimation starts in initAnimations and onBindExtra. tab.tabIndex is passed straight
     * through as a drawable resource id.
     */
    public void bind(MainTab tab) {
        iconView.setImageResource(tab.tabIndex);
        nameView.setText(tab.title);
        refreshViews();
    }

    /**
     * Does nothing while cash is disabled; otherwise the visibility change is posted to the view's
     * queue, so it is applied on the UI thread whichever thread calls in.
     */
    public void updateRedPoint(boolean hasRedPoint) {
        if (!CashManager.isCashEnabled()) {
            return;
        }
        redPointView.post(() -> setRedPointVisible(hasRedPoint));
    }

    private void setRedPointVisible(boolean hasRedPoint) {
        redPointView.setVisibility(hasRedPoint ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTabKey(String key) {
        this.tabKey = key;
        updateRedPoint(RedPointManager.getInstance().getRedPoint(this.tabKey, true));
    }

    @Override
    public void onRedPointChanged(String key, boolean hasRedPoint) {
        // A null or empty key matches nothing, so every change is ignored until setTabKey has run.
        if (!TextUtils.isEmpty(tabKey) && tabKey.equals(key)) {
            updateRedPoint(hasRedPoint);
        }
    }

    private void refreshViews() {
        int icon = getIconRes();
        // A resource id of 0 means the subclass has no drawable, so the overlay keeps whatever it
        // had.
        if (icon != 0) {
            selectedIcon.setImageResource(icon);
        }
        icon = getSecondaryIconRes();
        if (icon != 0) {
            secondaryIcon.setImageResource(icon);
        }
        styleIcon(selectedIcon);
        styleSecondaryIcon(secondaryIcon);
        initAnimations();
        onBindExtra();
    }

    public void setSelected(boolean selected) {
        iconView.setSelected(selected);
        nameView.setSelected(selected);
        // Deselection only hides the overlays; no reverse animation runs.
        selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        secondaryIcon.setVisibility(selected ? View.VISIBLE : View.GONE);

        if (selected) {
            bounceAnimator.start();
            // tabs that don't wait for the bounce play their own animation right away
            if (!shouldPlayAnimation()) {
                playAnimation();
            }
        }
    }

    /**
     * The default true defers playAnimation until the bounce ends; returning false starts it
     * alongside the bounce.
     */
    protected boolean shouldPlayAnimation() {
        return true;
    }

    protected abstract int getIconRes();

    protected int getSecondaryIconRes() {
        return 0;
    }

    protected abstract void styleIcon(ImageView icon);

    protected void styleSecondaryIcon(ImageView secondaryIcon) {

    }

    protected void onBindExtra() {

    }

    protected abstract void initAnimations();

    private void initAnimators() {
        settleAnimator = ValueAnimator.ofFloat(1.2f, 1f);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(animation -> onSettleScale(animation));

        bounceAnimator = ValueAnimator.ofFloat(0.8f, 1.2f);
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The settle starts from 1.2, the value the bounce ends at, so the scale runs from
                // 0.8 up to 1.2 and back to 1 without a jump.
                settleAnimator.start();
                if (shouldPlayAnimation()) {
                    playAnimation();
                }
            }
        });
        bounceAnimator.setDuration(100);
        bounceAnimator.addUpdateListener(animation -> onBounceScale(animation));
    }

    private void onSettleScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        iconContainer.setScaleX(value);
        iconContainer.setScaleY(value);
    }

    private void onBounceScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        iconContainer.setScaleX(value);
        iconContainer.setScaleY(value);
    }

    protected abstract void playAnimation();
}
