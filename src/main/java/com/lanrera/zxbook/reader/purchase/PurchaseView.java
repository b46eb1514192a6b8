/*
 * Hosts the purchase sheet over the reader and switches among four lazily inflated panels: book
 * purchase, chapter purchase, welfare offer and a jump-to-app prompt. Each show path inflates its
 * ViewStub on first use, sets the panel up with the theme and the current listener, then hides the
 * other panels; hideAllViews hides them all together with this view. When the chapter panel comes
 * with an offer of code 1 or 2, a floating badge fades in and wiggles on a handler loop until
 * hideFloatAnimation cancels it. The view also serves as a loading view and adapts its dividers
 * and margins to the reader orientation.
 */
package com.lanrera.zxbook.reader.purchase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买弹窗
 */
public class PurchaseView extends FrameLayout implements LoadingTransformer.LoadingView {

    /**
     * Handed to each panel when it is inflated, so setting a new listener later does not reach
     * panels that already exist.
     */
    PurchaseActionListener listener;
    PurchaseBookView bookView;
    PurchaseChapterView chapterView;
    PurchaseChapterWelfareView welfareView;
    PurchaseJumpAppView jumpAppView;

    View coverView;
    View verticalDividerView;
    View dividerView;
    View llDividerView;
    TextView copyrightView;
    LinearLayout floatTextLayout;
    TextView titleView;
    TextView titleDescView;
    TextView chapterNameView;
    TextView startChapterView;
    TextView jumpToAppView;
    LottieAnimationView floatAnimationView;
    private View loadingView;

    /**
     * Each stub holds a place in the layout until its panel is first needed; inflating replaces it
     * with the panel, which is then kept in the matching field above.
     */
    ViewStub bookStub;
    ViewStub chapterStub;
    ViewStub welfareStub;
    ViewStub jumpAppStub;

    /**
     * The current fade-in set; it is cancelled before a new one is built and whenever the float is
     * hidden.
     */
    AnimatorSet floatAnimatorSet;
    /**
     * Drives the repeating rotation of the float title; all of its callbacks are always cleared
     * together.
     */
    private Handler handler;

    public PurchaseView(Context context) {
        super(context);
        initView(context);
    }

    public PurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PurchaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.zx_view_purchase, this);
        coverView = findViewById(R.id.cover);

        loadingView = findViewById(R.id.loading_view);
        bookStub = findViewById(R.id.vs_pucharse_book);
        chapterStub = findViewById(R.id.vs_pucharse_chapter);
        welfareStub = findViewById(R.id.vs_pucharse_welfare);
        jumpAppStub = findViewById(R.id.vs_purchase_jump_app);
        floatAnimationView = findViewById(R.id.animation_float_view);
        chapterNameView = findViewById(R.id.tv_chapter_name);
        titleView = findViewById(R.id.tv_title);
        titleDescView = findViewById(R.id.tv_title_desc);
        startChapterView = findViewById(R.id.tv_start_chapter);
        floatTextLayout = findViewById(R.id.ll_float_text);
        dividerView = findViewById(R.id.divider);
        copyrightView = findViewById(R.id.copyright);
        llDividerView = findViewById(R.id.ll_divider);
        verticalDividerView = findViewById(R.id.divider_v);
        jumpToAppView = findViewById(R.id.tv_jump_to_app);
        // A Handler built without arguments uses the looper of the thread that constructs this
        // view.
        handler = new Handler();

        // Theme and orientation layout are applied once here, then again through applyTheme and
        // onConfigurationChanged.
        applyTheme();
        updateLayoutMargins();
        bindJumpClick();
    }


    private void bindJumpClick() {
        jumpToAppView.setOnClickListener(this::onJumpClick);
    }

    private void onJumpClick(View view) {
        listener.onJumpHintClick();
    }

    public void setPurchaseClickListener(PurchaseActionListener listener) {
        this.listener = listener;
    }

    protected void showChapterOrWelfare(ExclusiveWelfare coins,
                                        boolean isNewUser,
                                        PaidOnlineBook paidOnlineBook,
                                        PricedBook pricedBook,
                                        int fontColor,
                                        long userId,
                                        PurchaseCoinRewardHelper coinRewardHelper) {
        copyrightView.setText(R.string.zx_chapter_copy_right);
        // 如果有福利，且不是新用户，则显示福利
        if (coins != null && !isNewUser) {
            showWelfareContent(coins, paidOnlineBook, pricedBook, userId, coinRewardHelper);
        } else {
            showChapterContent(paidOnlineBook, pricedBook, fontColor, userId, coins, coinRewardHelper);
        }
    }


    /**
     * The float and its rotation loop are stopped before the panels and this view are hidden, so
     * no handler callback keeps running while the sheet is gone.
     */
    protected void hideAllViews() {
        hideFloatAnimation();
        hideChapterStub();
        hideJumpAppStub();
        hideBookStub();
        hideWelfareStub();
        this.setVisibility(GONE);
    }

    private void showWelfareContent(ExclusiveWelfare coins,
                                    PaidOnlineBook paidOnlineBook,
                                    PricedBook pricedBook,
                                    long userId,
                                    PurchaseCoinRewardHelper coinRewardHelper) {
        showWelfareStub();
        assert welfareView != null;
        welfareView.bindWelfare(coins, paidOnlineBook, pricedBook, userId, coinRewardHelper);
    }

    /**
     * showChapterStub hides any float first, and the float is then rebuilt for the current offer,
     * so a repeated call restarts the animations instead of stacking them.
     */
    protected void showChapterContent(PaidOnlineBook paidOnlineBook, PricedBook pricedBook, int fontColor, long userId, ExclusiveWelfare coins, PurchaseCoinRewardHelper coinRewardHelper) {
        showChapterStub();
        assert chapterView != null;
        chapterView.bindChapter(paidOnlineBook, pricedBook, fontColor, userId, coins, coinRewardHelper);
        showFloatAnimation(coins, pricedBook, userId);
    }

    /**
     * The Lottie view is paused only when it is playing, and cancelAnimator also clears the
     * handler, so no animation keeps running on the hidden views.
     */
    private void hideFloatAnimation() {
        floatTextLayout.setVisibility(GONE);
        if (floatAnimationView.isAnimating()) {
            floatAnimationView.pauseAnimation();
        }
        floatAnimationView.setVisibility(GONE);
        cancelAnimator(floatAnimatorSet);
    }

    private void showFloatAnimation(ExclusiveWelfare coins, PricedBook pricedBook, long userId) {
        Logger.d("PurchaseView", "showFloatAnimationView welfare : " + coins);
        // Without an offer the float is left as it is; callers coming through showChapterStub have
        // already hidden it.
        if (coins == null) {
            return;
        }
        int styleType = PurchaseViewHelper.getWelfareTypeCode(coins);
        // The listener captures the style code and user of this call, and a later call replaces it
        // with its own.
        floatTextLayout.setOnClickListener(view -> onFloatClick(styleType, userId, view));
        switch (styleType) {
            // Code 1 shows the chapter name under the title; the title formats the welfare string
            // with "1" as its first argument and the offer's value as its second.
            case 1:
                floatAnimationView.setVisibility(VISIBLE);
                floatAnimationView.playAnimation();
                floatTextLayout.setVisibility(VISIBLE);
                chapterNameView.setVisibility(VISIBLE);
                startChapterView.setVisibility(VISIBLE);
                titleDescView.setVisibility(GONE);
                titleView.setText(getResources().getString(R.string.zx_welfare_buy, "1", coins.value));
                chapterNameView.setText(pricedBook.getChapterName());
                startFloatAnimation();
                break;
            // Code 2 shows the offer title with the new-user recharge description and hides both
            // chapter lines.
            case 2:
                floatAnimationView.setVisibility(VISIBLE);
                floatAnimationView.playAnimation();
                floatTextLayout.setVisibility(VISIBLE);
                chapterNameView.setVisibility(GONE);
                startChapterView.setVisibility(GONE);
                titleView.setText(coins.title);
                titleDescView.setText(getResources().getString(R.string.zx_welfare_hint_recharge_new_user));
                startFloatAnimation();
                break;
            // Any other code, coupons included, hides the float.
            default:
                hideFloatAnimation();

        }
    }

    private void onFloatClick(int styleType, long userId, View view) {
        onFloatBuyClick(styleType, userId);
    }

    /**
     * 浮层被点击触发事件
     */
    private void onFloatBuyClick(int styleType, long userId) {
        if (listener == null) {
            return;
        }
        // Codes 1 and 2 use the same callbacks and event names as the welfare panel's buy button,
        // so reports from the float and from the panel share names; other codes do nothing.
        if (styleType == 1) {
            listener.onBuy();
            StatsUtils.dispatchEvent("welfare_buy_click", "reader", buildEventProperties(userId));
        } else if (styleType == 2) {
            listener.onNewBuy();
            StatsUtils.dispatchEvent("welfare_new_buy_click", "reader", buildEventProperties(userId));
        }
    }

    /**
     * A new map is built on every click, so new_user reflects the user info cached for userId at
     * that moment.
     */
    private Map<String, String> buildEventProperties(long userId) {
        Map<String, String> properties = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(userId);
        properties.put("new_user", String.valueOf(userInfo.newUser));
        return properties;
    }

    private void startFloatAnimation() {
        // Cancelling first also clears the handler, which ends any rotation loop left from an
        // earlier float before the new one starts.
        cancelAnimator(floatAnimatorSet);
        floatAnimatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        // Only visible views get a fade, and each starts from alpha 0. The title fades from 1000
        // ms to 1260 ms and the other lines from 1160 ms to 1460 ms, so they begin while the title
        // is still fading in.
        if (titleView.getVisibility() == VISIBLE) {
            titleView.setAlpha(0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(titleView, "alpha", 0f, 100f);
            alphaAnimator.setDuration(260);
            alphaAnimator.setStartDelay(1000);
            animatorList.add(alphaAnimator);
        }
        if (startChapterView.getVisibility() == VISIBLE) {
            startChapterView.setAlpha(0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(startChapterView, "alpha", 0f, 100f);
            alphaAnimator.setDuration(300);
            alphaAnimator.setStartDelay(1160);
            animatorList.add(alphaAnimator);
        }
        if (chapterNameView.getVisibility() == VISIBLE) {
            chapterNameView.setAlpha(0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(chapterNameView, "alpha", 0f, 100f);
            alphaAnimator.setDuration(300);
            alphaAnimator.setStartDelay(1160);
            animatorList.add(alphaAnimator);
        }
        if (titleDescView.getVisibility() == VISIBLE) {
            titleDescView.setAlpha(0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(titleDescView, "alpha", 0f, 100f);
            alphaAnimator.setDuration(300);
            alphaAnimator.setStartDelay(1160);
            animatorList.add(alphaAnimator);
        }
        floatAnimatorSet.playTogether(animatorList);
        floatAnimatorSet.start();
        // The rotation starts at once rather than after the fades, so the title already wiggles
        // during the first second while its alpha is still 0.
        startRotateAnimation();
    }


    private void startRotateAnimation() {
        // The loop ends as soon as the title is not visible, or when cancelAnimator clears the
        // handler.
        if (titleView.getVisibility() == VISIBLE) {
            // Each wiggle tilts the title 6 degrees to each side over 400 ms. Posting the next one
            // after 600 ms leaves a 200 ms pause, and removing earlier callbacks first keeps only
            // one repeat pending.
            ObjectAnimator animator = ObjectAnimator.ofFloat(titleView,"rotation",0,6,0,-6,0);
            animator.setDuration(400);
            animator.start();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::repeatRotation,600);
        }
    }

    private void repeatRotation() {
        startRotateAnimation();
    }


    /**
     * The handler is cleared even when the animator is null, which is what ends the rotation loop
     * when no fade set exists yet.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The theme is applied before the listener is given, and this happens only once per panel, at
     * inflation.
     */
    private void setupAbsPurchaseView(AbsPurchaseView absPurchaseView) {
        absPurchaseView.init();
        absPurchaseView.setPurchaseClickListener(listener);
    }

    /**
     * 显示购买界面
     */
    private void showChapterStub() {
        // A stub has a parent only until it is inflated, because inflation swaps it out of its
        // parent; so this block runs on first use and later calls reuse chapterView.
        if (chapterStub.getParent() != null || chapterView == null) {
            chapterView = (PurchaseChapterView) chapterStub.inflate();
            setupAbsPurchaseView(chapterView);
        }
        chapterView.setVisibility(VISIBLE);
        hideFloatAnimation();
        this.setVisibility(VISIBLE);
        hideBookStub();
        hideJumpAppStub();
        hideWelfareStub();
    }

    private void showWelfareStub() {
        // Inflated once in the same way as the chapter stub; unlike the chapter and book paths,
        // this path does not call hideFloatAnimation.
        if (welfareStub.getParent() != null || welfareView == null) {
            welfareView = (PurchaseChapterWelfareView) welfareStub.inflate();
            setupAbsPurchaseView(welfareView);
        }
        welfareView.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);
        hideBookStub();
        hideChapterStub();
        hideJumpAppStub();
    }

    private void hideChapterStub() {
        hideStub(chapterStub, chapterView);
    }

    private void hideJumpAppStub() {
        hideStub(jumpAppStub, jumpAppView);
    }

    private void hideWelfareStub() {
        hideStub(welfareStub, welfareView);
    }

    /**
     * Hides the stub for a panel never inflated and the panel itself for one that was; either
     * argument may be null.
     */
    private <T extends ViewGroup> void hideStub(ViewStub stub, T view) {
        if (stub != null) {
            stub.setVisibility(GONE);
        }

        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    protected void showBookContent(PaidOnlineBook paidOnlineBook, PurchaseCoinRewardHelper coinRewardHelper) {
        showBookStub();
        assert bookView != null;
        copyrightView.setText(R.string.zx_book_copy_right);
        bookView.bindBook(paidOnlineBook, coinRewardHelper);
    }

    private void showBookStub() {
        if (bookStub.getParent() != null || bookView == null) {
            bookView = (PurchaseBookView) bookStub.inflate();
            setupAbsPurchaseView(bookView);
        }
        bookView.setVisibility(VISIBLE);
        hideFloatAnimation();
        this.setVisibility(VISIBLE);
        hideChapterStub();
        hideJumpAppStub();
        hideWelfareStub();
    }

    /**
     * Only a non-empty caller text is marked as shown through ReaderJumpHelper; an empty or null
     * text falls back to the config default without marking anything.
     */
    public void showJumpHint(String text) {
        jumpToAppView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            jumpToAppView.setText(text);
            ReaderJumpHelper.markBillJumpShown();
        } else {
            jumpToAppView.setText(Config.CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC.getValue());
        }
    }

    public void hideJumpHint() {
        jumpToAppView.setVisibility(GONE);
    }

    /**
     * The prompt appears only when no chapter, book or welfare panel is visible, so it never
     * covers an open purchase panel; showing it also hides the jump hint line.
     */
    public void showJumpApp() {
        if (chapterView != null && chapterView.getVisibility() == VISIBLE) {
            return;
        }
        if (bookView != null && bookView.getVisibility() == VISIBLE) {
            return;
        }
        if (welfareView != null && welfareView.getVisibility() == VISIBLE) {
            return;
        }

        // Themed and given the listener only once, at inflation; applyTheme below does not reach
        // this panel later.
        if (jumpAppStub.getParent() != null || jumpAppView == null) {
            jumpAppView = (PurchaseJumpAppView) jumpAppStub.inflate();
            jumpAppView.applyTheme();
            jumpAppView.setOnJumpAppViewClickListener(listener);
        }
        jumpAppView.setVisibility(VISIBLE);
        this.setVisibility(VISIBLE);

        hideChapterStub();
        hideBookStub();
        hideWelfareStub();
        hideJumpHint();
    }

    /**
     * Always brings up the chapter panel, which hides a welfare panel that was showing, yet still
     * passes the balance to an inflated welfare panel so its coupon check stays current.
     */
    public void updateChapterBalance(int balance, ExclusiveWelfare welfare, PricedBook startChapter) {
        showChapterStub();
        if (chapterView != null) {
            chapterView.setUserBalance(balance, welfare, startChapter);
        }
        if (welfareView != null) {
            welfareView.setBalance(balance);
        }
    }

    private void hideBookStub() {
        hideStub(bookStub, bookView);
    }

    /**
     * Returns false until the chapter panel has been inflated; after that it follows the panel's
     * auto-buy check state.
     */
    public boolean canPurchaseChapter() {
        if (chapterView != null) {
            return chapterView.isAutoBuyChecked();
        } else {
            return false;
        }
    }

    /**
     * Re-inits only the panels that are already inflated; panels inflated later get the theme
     * through setupAbsPurchaseView.
     */
    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        dividerView.setBackground(theme.getDividerDrawable());
        copyrightView.setTextColor(theme.getTertiaryColor());
        verticalDividerView.setBackgroundColor(theme.getBorderColor10());
        PurchaseViewHelper.updateSelectedState(coverView);
        PurchaseViewHelper.updateSelectedState(llDividerView);
        ImageUtils.setBackgroundTint(llDividerView, theme.getPageBackgroundColor());
        ImageUtils.setBackgroundTint(coverView, theme.getPageBackgroundColor());
        if (bookView != null) {
            bookView.init();
        }
        if (chapterView != null) {
            chapterView.init();
        }
        if (welfareView != null) {
            welfareView.init();
        }
        updateLayoutMargins();
    }

    /**
     * Adjusts the dividers and the float margins to the reader orientation.
     */
    public void updateLayoutMargins() {
        // The branch follows the landscape flag in ReadingConfig, not the Configuration passed to
        // onConfigurationChanged.
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            // 横屏时显示竖向分割线，隐藏分割线以及版权文字
            verticalDividerView.setVisibility(VISIBLE);
            dividerView.setVisibility(GONE);
            copyrightView.setVisibility(GONE);

            // The casts rely on both float views having FrameLayout layout params, and setting the
            // params back applies the new bottom margin. Both views get the same margin, so the
            // badge text and its animation stay aligned.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatTextLayout.getLayoutParams();
            params.bottomMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_246);
            floatTextLayout.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) floatAnimationView.getLayoutParams();
            params.bottomMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_246);
            floatAnimationView.setLayoutParams(params);
        } else {
            verticalDividerView.setVisibility(GONE);
            dividerView.setVisibility(VISIBLE);
            copyrightView.setVisibility(VISIBLE);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatTextLayout.getLayoutParams();
            params.bottomMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_293);
            floatTextLayout.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) floatAnimationView.getLayoutParams();
            params.bottomMargin = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_293);
            floatAnimationView.setLayoutParams(params);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutMargins();
    }


    /**
     * Shows this view together with its loading overlay. hide removes only the overlay and leaves
     * the panels and this view as they are, while hideOnError changes nothing.
     */
    @Override
    public void show2() {
        this.setVisibility(VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideOnError() {
        // do nothing.
    }

    public interface PurchaseCallback {
        void onJumpHintClick();
    }
}
