/*
 * Runs a swipeable guide: a ViewPager of full-screen images with one dot per page below it, and a
 * button that appears only on the last page. Three pager callbacks share state: onPageSelected
 * records the target page and highlights its dot, onPageScrollStateChanged commits that target to
 * currentPosition and previousPosition once scrolling stops and plays the button animation on the
 * last page, and onPageScrolled plays it backwards when the user drags away from the last page.
 * initView uses the views and animator built in initData2, so initData2 must run first. The back
 * key is ignored, so the button is the way out.
 */
package com.lanrera.zxbook.guide;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.utils.DisplayUtil;

/**
 * 用户引导页
 */
public class UserGuideActivity extends ArchActivity {
    /**
     * Created with the activity, so initData2 can read its page count to build the dots before the
     * pager is given the adapter.
     */
    private final UserGuidePagerAdapter pagerAdapter = new UserGuidePagerAdapter();
    ViewPager viewPager;
    ImageView guideImage;
    LinearLayout indicatorLayout;
    Button tryNowButton;
    private ValueAnimator guideAnimator;

    /**
     * True from the moment startAnimator runs until reverseAnimator or the scroll check clears
     * it; it keeps the button animation from starting twice on the last page.
     */
    boolean isAnimating = false;
    /**
     * Set by any onPageScrolled call and cleared at idle; it makes the idle handler shift
     * positions only after real movement, so an idle event with no scroll leaves previousPosition
     * untouched.
     */
    boolean hasScrolled = false;
    // 当前停留的页面位置
    int currentPosition;
    // 上一次的页面位置
    int previousPosition;
    // 最近一次选中的页面位置
    int selectedPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_guide;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.view_page);
        guideImage = findViewById(R.id.iv_user_guide);
        indicatorLayout = findViewById(R.id.indicator);
        tryNowButton = findViewById(R.id.try_now);

        // 添加底部导航指示器
        indicatorLayout.removeAllViews();
        // One dot per page; with the three guide images this adds three dots.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ImageView indicator = new ImageView(this);
            indicator.setImageResource(R.drawable.zx_indicator_user_guide);
            // Six dp is converted to pixels and used as left and right padding, giving the spacing
            // between dots.
            int margin = DisplayUtil.dpToPx(this, 6.0F);
            indicator.setPadding(margin, 0, margin, 0);
            indicatorLayout.addView(indicator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Highlights the first dot before any page event arrives.
        updateIndicator(0);

        guideAnimator = new ValueAnimator();
        guideAnimator.setFloatValues(0, 1);
        guideAnimator.setInterpolator(new OvershootInterpolator());
        guideAnimator.setDuration(300);
        // These named holders are what the update listener reads: alpha goes 0 to 1 and scale 0.5
        // to 1 over 300 ms, and the overshoot interpolator lets scale pass 1 briefly before
        // settling.
        guideAnimator.setValues(
                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                PropertyValuesHolder.ofFloat("scale", 0.5f, 1)
        );

        guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue("alpha");
                float scale = (float) animation.getAnimatedValue("scale");
                tryNowButton.setAlpha(alpha);
                tryNowButton.setScaleX(scale);
                tryNowButton.setScaleY(scale);
                // Enabled on every frame, including while reversing, so the button stays clickable
                // even when faded out; the click handler checks alpha instead.
                tryNowButton.setEnabled(true);
            }
        });
    }

    @Override
    public void initView() {
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page instantiated.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.d(className, "onPageScrolled() called with: position = [" + position + "], positionOffset = [" + positionOffset + "], positionOffsetPixels = [" + positionOffsetPixels + "]");

                hasScrolled = true;

                // With three pages this matches a drag from page 2 back toward page 1; the reverse
                // runs only once the forward animation has finished and the button is showing.
                if (position == pagerAdapter.getCount() - 2 && currentPosition == position + 1) {
                    if (!guideAnimator.isRunning() && isAnimating) {
                        reverseAnimator();
                        isAnimating = false;
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Logger.d(className, "onPageSelected() called with: position = [" + position + "]");

                selectedPosition = position;
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.d(className, "onPageScrollStateChanged() called with: state = [" + state + "], index = " + currentPosition + ", pre = " + previousPosition);

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 滚动停止后更新当前和上一次的页面位置
                    if (hasScrolled) {
                        hasScrolled = false;
                        previousPosition = currentPosition;
                        currentPosition = selectedPosition;
                    }

                    // Example: the user drags back from page 2, the button reverses, then the page
                    // snaps back to 2; current and previous are both 2 but isAnimating is false,
                    // so the button plays again. A drag at the last page with the button already
                    // shown restarts nothing.
                    if (currentPosition == pagerAdapter.getCount() - 1 && (currentPosition != previousPosition || !isAnimating)) {
                        startAnimator();
                    }

                }
            }
        });

        tryNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a mostly visible button acts, since it never gets disabled after its first
                // frame.
                if (tryNowButton.getAlpha() > 0.5f) {
                    MainActivity.start(UserGuideActivity.this);
                    // The finish override adds the fade-out exit transition.
                    finish();
                }
            }
        });
    }

    private void reverseAnimator() {
        Logger.d(className, "reverseAnimator() called");
        // Plays from the current value back to the start, fading to 0 and shrinking to half size.
        guideAnimator.reverse();
        isAnimating = false;
        indicatorLayout.setVisibility(View.VISIBLE);
    }

    private void startAnimator() {
        Logger.d(className, "startAnimator() called");
        guideAnimator.start();
        isAnimating = true;
        // The dots are hidden while the button is shown and return on reverse.
        indicatorLayout.setVisibility(View.GONE);
    }

    private void updateIndicator(int index) {
        if (indicatorLayout == null) {
            return;
        }
        int tabCount = indicatorLayout.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Exactly one dot is selected; an index outside 0 to count-1 leaves none selected.
            indicatorLayout.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish: no enter animation for the next screen and a fade-out for
        // this one.
        overridePendingTransition(0, R.anim.zx_splash_fade_out);
    }

    @Override
    public void onBackPressed() {
        // 引导页屏蔽返回键
    }

    @Override
    protected String getClassName() {
        return "page_user_guide";
    }
}
