/*
 * Shows a full-screen, dimmed dialog that requests one ad for the float-dialog position and places
 * it in a frame once it arrives. onViewCreated styles the window and then calls loadAd, which
 * bundles feed, interaction and splash configurations into one mixed request made through
 * AdLoader. The feed and interaction listeners pass their first created view to showAdView, while
 * the splash configuration is handed the container itself. A request error reported to any of the
 * four listeners closes the dialog. The live request is kept in one field, released before each
 * new load and again in onDestroy.
 */
package com.lanrera.zxbook.view.addialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogTracker;

import java.util.List;
import java.util.Map;

public class AdFloatDialog extends DialogFragment {
    /**
     * Handle of the current load; it is non-null only between loadAd and releaseAd, which releases
     * it and clears it.
     */
    private AdRequest adRequest;
    private TextView loadingTipView;
    private FrameLayout adContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the default dialog frame so the custom style and layout control the
        // look; the tracker call here is paired with onDialogDestroy in onDestroy.
        setStyle(STYLE_NO_FRAME, R.style.Zx_recommendDialog);
        RecommendDialogTracker.onDialogCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zx_layout_ad_float_dialog, container, false);
        adContainer = view.findViewById(R.id.ad_container);
        loadingTipView = view.findViewById(R.id.tv_loading_tip);
        // The close icon is the only in-layout way out, because onViewCreated turns off cancelling
        // on outside touches.
        view.findViewById(R.id.iv_to_user_close).setOnClickListener(this::onCloseClicked);
        return view;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // -1 is MATCH_PARENT, so the window spans the screen both ways; the transparent
            // background lets only the layout draw, and dimAmount 0.4 darkens the content behind
            // on the 0 to 1 scale.
            params.width = -1;
            params.height = -1;
            params.dimAmount = 0.4F;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }
        getDialog().setCanceledOnTouchOutside(false);

        // Loading starts only after onCreateView has bound the views, because showAdView and the
        // splash container both use adContainer.
        loadAd();
    }

    private void loadAd() {
        // Releasing first means a repeated call never leaves an earlier request running beside the
        // new one.
        releaseAd();

        FeedAdConfig feedAdConfig = new FeedAdConfig();
        feedAdConfig.setEventBean(new EventBean.Builder().pageName("main").build());
        // One ad with one retry is asked for, and the ad-free button is hidden for this slot.
        feedAdConfig.setAdCount(1);
        feedAdConfig.setMaxRetryTimes(1);
        feedAdConfig.setShowAdFreeBtn(false);
        feedAdConfig.setActivity(getActivity());
        feedAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        feedAdConfig.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
            }

            @Override
            public void onAdViewCreated(List<View> list, AdRequest adRequest) {
                // Only the first view is shown even if several arrive; a null or empty list leaves
                // the loading tip on screen.
                if (list != null && list.size() > 0) {
                    showAdView(list.get(0));
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdFreeClicked() {
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                // A failed request closes the dialog instead of leaving it stuck on the loading
                // tip.
                dismiss();
            }
        });

        InteractionAdConfig interactionAdConfig = new InteractionAdConfig();
        // The expected size is passed to the ad library as given; the splash configuration below
        // uses a different expected size.
        interactionAdConfig.setExpectWidth(264);
        interactionAdConfig.setExpectHeight(392);
        interactionAdConfig.setEventBean(new EventBean.Builder().pageName("main").build());
        interactionAdConfig.setActivity(getActivity());
        interactionAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        interactionAdConfig.setListener(new ZXInteractionAdListener() {
            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {

            }

            @Override
            public void onAdViewCreated(List<View> list, AdRequest adRequest) {
                if (list != null && list.size() > 0) {
                    // Same handling as the feed path: the first view replaces whatever the
                    // container holds.
                    showAdView(list.get(0));
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                dismiss();
            }
        });

        SplashAdConfig splashAdConfig = new SplashAdConfig();
        splashAdConfig.setHorizontal(false);
        splashAdConfig.setTimeout(5000);
        splashAdConfig.setEventBean(new EventBean.Builder().pageName("main").build());
        // The splash path gets the container directly; its listener has no view callback, so
        // showAdView is not used for it.
        splashAdConfig.setContainer(adContainer);
        splashAdConfig.setExpectWidth(328);
        splashAdConfig.setExpectHeight(500);
        splashAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        splashAdConfig.setActivity(getActivity());
        splashAdConfig.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
            }

            @Override
            public void onADDismissed() {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {
            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onSelfAdClicked(String s) {

            }

            @Override
            public void onAdSkip() {

            }

            @Override
            public void onAdTimeOver() {

            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                dismiss();
            }
        });

        // All three sub-configurations share the ad_float_dialog position code; the mixed
        // configuration has its own listener, whose error also dismisses.
        MixAdConfig mixAdConfig = new MixAdConfig();
        mixAdConfig.setPositionCode(PositionCode.ad_float_dialog);
        mixAdConfig.setSplashAdConfig(splashAdConfig);
        mixAdConfig.setInteractionAdConfig(interactionAdConfig);
        mixAdConfig.setFeedAdConfig(feedAdConfig);
        mixAdConfig.setListener(new AdListener() {
            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onAdRequest() {
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                dismiss();
            }
        });
        // Keeping the returned request is what lets releaseAd release it later.
        adRequest = AdLoader.load(mixAdConfig);
    }

    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    private void showAdView(View adView) {
        // Clearing first makes a later view replace the current one rather than stack beside it;
        // the loading tip is hidden only once a view is in place.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
        loadingTipView.setVisibility(View.GONE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Committing while allowing state loss means showing after the host has saved its state
        // does not throw, at the cost of the addition possibly not being restored.
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The request is released here so it does not outlive the dialog.
        releaseAd();
        RecommendDialogTracker.onDialogDestroy();
    }

    @Override
    public void dismiss() {
        // Every close path, including the close button and error callbacks that arrive
        // asynchronously, goes through the state-loss variant, so closing after the host saved its
        // state does not throw as plain dismiss would.
        dismissAllowingStateLoss();
    }
}
